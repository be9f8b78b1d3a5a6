/*
 * Tracks per-URI download state (progress, status, file path, availability) as CacheItem values
 * rebuilt through a CacheItemBuilder on each change. Each setter copies the stored item, or a
 * blank one, changes one field and puts the new item back while holding the map's lock. Lookups of
 * unknown URIs give CacheItem.empty() instead of null.
 */
package com.melsatec.radio;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache's items by URI and the folder of their files, on external storage. Parcelled whole by
 * AudioCacheSaver and AudioCacheLoader; its listener is told of every state change.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {

	public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

	/** The placeholder map that AudioCacheService replaces with its own when it starts. */
	static final AudioCacheMap defaultCache = new AudioCacheMap();

	private final Map<String, CacheItem> items;
	private final String folder;
	/**
	 * Not parcelled: a map read from a parcel has no listener until setListener is called.
	 */
	private CacheListener listener;

	AudioCacheMap() {
		items = new HashMap<String, CacheItem>();
		folder = new File(Environment.getExternalStorageDirectory(), "com.melsatec.radio/cache").getPath();
	}

	@SuppressWarnings("unchecked")
	AudioCacheMap(Parcel parcel) {
		// Must read in the order writeToParcel writes: the folder first, then the items; the
		// folder string is kept as saved, not worked out again.
		folder = parcel.readString();
		items = ParcelableMapUtils.readParcelableMap(parcel, CacheItem.class);
	}

	private CacheItemBuilder builder(String uri) {
		CacheItem item = items.get(uri);
		// Starting from the stored item keeps the fields a setter does not touch.
		return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
	}

	@Override
	public synchronized CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String cacheFolder() {
		return folder;
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setProgress(String uri, int progress) {
		CacheItemBuilder builder = builder(uri);
		builder.progress = progress;
		items.put(uri, builder.build());
	}

	@Override
	public void setItemStatus(String uri, int progress, CacheState status) {
		// Status is set last, so the listener hears of the change after the progress is stored.
		setProgress(uri, progress);
		setStatus(uri, status);
	}

	@Override
	public void setStatus(String uri, CacheState status) {
		synchronized (this) {
			CacheItemBuilder builder = builder(uri);
			builder.status = status;
			items.put(uri, builder.build());
		}
		// The listener runs after the lock is released, on the caller's thread.
		if (listener != null) {
			listener.onCacheUpdate(uri, status);
		}
	}

	@Override
	public synchronized void setFilePath(String uri, String path) {
		CacheItemBuilder builder = builder(uri);
		builder.path = path;
		items.put(uri, builder.build());
	}

	@Override
	public synchronized void setAvailable(String uri, boolean available) {
		CacheItemBuilder builder = builder(uri);
		builder.available = available;
		items.put(uri, builder.build());
	}

	@Override
	public synchronized boolean isTracked(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public synchronized boolean isCached(String uri) {
		return getItem(uri).isAvailable();
	}

	@Override
	public CacheState getStatus(String uri) {
		return getItem(uri).getState();
	}

	@Override
	public String getFilePath(String uri) {
		return getItem(uri).getFilePath();
	}

	@Override
	public String getTempPath(String uri) {
		// The partial download sits beside the final file, for example a stored path ending in
		// song.mp3 gives one ending in song.mp3.part.
		return getFilePath(uri) + ".part";
	}

	@Override
	public String generateFilePath(String uri) {
		// The hex hash prefix keeps apart two URIs whose guessed file names match, such as two
		// different URIs both ending in track.mp3, unless their hash codes are equal.
		return new File(folder, Integer.toHexString(uri.hashCode()) + "-" + URLUtil.guessFileName(uri, null, null)).getPath();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(folder);
		ParcelableMapUtils.writeParcelableMap(items, parcel);
	}
}
