package com.melsatec.radio;

import android.os.Environment;

/** Whether the cache can be used: its files live on external storage. */
final class NetworkUtils {

	private NetworkUtils() {
	}

	/** External storage is mounted writable, so files can be downloaded into and deleted from the cache. */
	static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
