package com.melsatec.radio;

/** The cached copies of remote audio files, by URI, with each item's state and playback progress. */
interface CacheStore {

	/** The item of a URI; an untracked URI gives an item with state NONE. */
	CacheItem getItem(String uri);

	/** The folder the cached files are kept in. */
	String cacheFolder();

	void setListener(CacheListener listener);

	/** The playback position in milliseconds. */
	void setProgress(String uri, int progress);

	/**
	 * Sets the progress and the state of a URI in one call.
	 */
	void setItemStatus(String uri, int progress, CacheState status);

	/** Sets the state, tracking the URI from then on if it was not. */
	void setStatus(String uri, CacheState status);

	void setFilePath(String uri, String path);

	/** Whether the cached file is complete and can be played. */
	void setAvailable(String uri, boolean available);

	boolean isTracked(String uri);

	/** Tracked and available. */
	boolean isCached(String uri);

	CacheState getStatus(String uri);

	/** The cached file's path, "" when there is none. */
	String getFilePath(String uri);

	/** Where the file is written while it downloads. */
	String getTempPath(String uri);

	/** A new file path in the cache folder for a URI. */
	String generateFilePath(String uri);
}
