/*
 * Connects a Radio115578 screen to the audio cache service. On connect it stores the service,
 * marks the player active and selects this screen's cache file. On disconnect it marks the player
 * inactive and clears the playlist load task.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {

	final Radio115578 radio;

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		radio.audioCacheService = (AudioCacheService) ((WeakLocalBinder) ibinder).getTarget();
		radio.playerActive = true;
		// The file name is tied to this screen, so each screen keeps its own cache data.
		radio.audioCacheService.selectCache("Radio115578_cache.dat");
		Radio115578.isCacheEnabled();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		radio.playerActive = false;
		Radio115578.clearPlaylistLoadTask(radio);
		Radio115578.isCacheEnabled();
	}

	CacheServiceConnection4(Radio115578 radio) {
		this.radio = radio;
	}
}
