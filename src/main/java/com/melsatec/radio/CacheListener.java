package com.melsatec.radio;

/** Told when a cached item's state changes. */
interface CacheListener {
	/**
	 * Gets the URI whose state changed and its new state.
	 */
	void onCacheUpdate(String uri, CacheState state);
}
