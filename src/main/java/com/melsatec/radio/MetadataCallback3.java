package com.melsatec.radio;

/** Receives a live station's statistics from LiveInfoTask. */
interface MetadataCallback3 {
	void onMetadataLoaded(ListenerMetadata metadata);
}
