package com.melsatec.radio;

/** Receives an audio file's tags from AssetInfoTask or RemoteInfoTask; null when none could be read. */
interface OnTrackInfoListener {
	/**
	 * Implementations must accept null, given when no tags could be read.
	 */
	void onTrackInfo(TrackInfo info);
}
