/*
 * Returns true only when there is an active network that is connected and of Wi-Fi type; a missing
 * ConnectivityManager or no active network gives false.
 */
package com.melsatec.radio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The playback service's connection check. */
final class NetworkCheck {

	private NetworkCheck() {
	}

	static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
