package com.melsatec.radio;

/** Receives a live station's statistics from LiveInfoTask. */
interface OnMetadataLoadedListener {
	/**
	 * Given ListenerMetadata.empty(), never null, when the statistics could not be read.
	 */
	void onMetadataLoaded(ListenerMetadata metadata);
}
