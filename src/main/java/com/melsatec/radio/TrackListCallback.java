package com.melsatec.radio;

import java.util.List;

/**
 * Callback interface for track list operations
 */
public interface TrackListCallback {
	
	/**
	 * Callback method for track list results
	 * @param trackList1 First list of tracks
	 * @param trackList2 Second list of tracks
	 */
	void onTrackLists(List trackList1, List trackList2);
}
