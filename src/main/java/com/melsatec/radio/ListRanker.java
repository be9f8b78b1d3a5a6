/*
 * Scores candidate activities by recorded weights and sorts them: every resolve entry is reset to
 * weight 0 and indexed by package name, usage weights are added from the last entry backwards with
 * a decaying factor, and the list is sorted in place by the entries' own ordering.
 */
package com.melsatec.radio;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ListRanker implements TrackListCallback {
	final RankOwner owner;
	private final Map scores;

	ListRanker(final RankOwner owner) {
		this.owner = owner;
		this.scores = new HashMap();
	}

	@Override
	public final void onTrackLists(List resolveInfos, final List activityWeights) {
		scores.clear();
		int count = resolveInfos.size();
		for (int i = 0; i < count; ++i) {
			final WeightedResolveInfo value = (WeightedResolveInfo) resolveInfos
					.get(i);
			value.weight = 0.0f;
			// If two entries share a package, the later one replaces the earlier in the map, so
			// the earlier one keeps weight 0.
			scores.put(value.resolveInfo.activityInfo.packageName, value);
		}
		float weight = 1.0f;
		for (int i = activityWeights.size() - 1; i >= 0; --i) {
			final ActivityWeight value = (ActivityWeight) activityWeights
					.get(i);
			final WeightedResolveInfo info = (WeightedResolveInfo) scores
					.get(value.activity.getPackageName());
			if (info != null) {
				info.weight += weight * value.weight;
				// The factor decays only on a match: if the last two entries match with weights 1
				// and 2, they add 1.0 and 1.9.
				weight *= 0.95f;
			}
		}
		Collections.sort(resolveInfos);
	}
}
