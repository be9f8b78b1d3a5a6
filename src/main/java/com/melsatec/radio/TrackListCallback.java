package com.melsatec.radio;

import java.util.List;

/**
 * Callback interface for track list operations
 */
public interface TrackListCallback {
	
	/**
	 * Callback method for track list results
	 * @param resolveInfos The WeightedResolveInfo entries to weigh
	 * @param activityWeights The ActivityWeight records they are weighed by
	 */
	void onTrackLists(List resolveInfos, List activityWeights);
}
