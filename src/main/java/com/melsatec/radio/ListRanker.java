package com.melsatec.radio;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ListRanker implements TrackListCallback {
	final RankOwner owner;
	private final Map scores;

	private ListRanker(final RankOwner owner) {
		this.owner = owner;
		this.scores = new HashMap();
	}

	ListRanker(final RankOwner owner, final byte dummy) {
		this(owner);
	}

	@Override
	public final void onTrackLists(List trackList, final List activityWeights) {
		// Scores are rebuilt from zero on each call, keyed by package name; a later duplicate
		// package replaces the earlier one.
		final Map trackWeights = scores;
		trackWeights.clear();
		int count = trackList.size();
		for (int i = 0; i < count; ++i) {
			final WeightedResolveInfo value = (WeightedResolveInfo) trackList
					.get(i);
			value.weight = 0.0f;
			trackWeights.put(value.resolveInfo.activityInfo.packageName, value);
		}
		float weight = 1.0f;
		// Walks from the end of the list; each matched entry adds its weight times a factor that
		// drops 5% per match, for example 1, 0.95, 0.9025.
		for (int i = activityWeights.size() - 1; i >= 0; --i) {
			final ActivityWeight value = (ActivityWeight) activityWeights
					.get(i);
			final WeightedResolveInfo info = (WeightedResolveInfo) trackWeights
					.get(value.activity.getPackageName());
			if (info != null) {
				info.weight += weight * value.weight;
				// The factor shrinks only on a match, so unmatched packages do not lower later
				// weights.
				weight *= 0.95f;
			}
		}
		// The sort uses WeightedResolveInfo's natural order on the updated weights.
		Collections.sort(trackList);
	}
}
