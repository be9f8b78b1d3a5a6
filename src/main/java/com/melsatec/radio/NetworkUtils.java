package com.melsatec.radio;

import android.os.Environment;

/** Whether the cache can be used: its files live on external storage. */
final class NetworkUtils {

	private NetworkUtils() {
	}

	/** External storage can be read, so cached files can be played. */
	static boolean canUseCache() {
		String state = Environment.getExternalStorageState();
		// Read-only storage counts here since playing only reads; isAvailable rejects it.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/** External storage is mounted writable, so files can be downloaded into and deleted from the cache. */
	static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
