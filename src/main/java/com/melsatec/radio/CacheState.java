package com.melsatec.radio;

/** The state of a cached item: idle, its download, or its playback. */
enum CacheState {
	/**
	 * Items are parceled by constant name, so renaming one breaks items written under the old
	 * name.
	 */
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
