/*
 * Connects a Radio115591 screen to the audio cache service. On connect it sets the bound flag and
 * selects this screen's cache file. On disconnect it clears the flag and drops any pending
 * operation.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection {

	final Radio115591 radio;

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		radio.audioCacheService = (AudioCacheService) ((WeakLocalBinder) ibinder).getTarget();
		radio.serviceBound = true;
		radio.audioCacheService.selectCache("Radio115591_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		radio.serviceBound = false;
		radio.pendingOperation = null;
	}

	CacheServiceConnectionB(Radio115591 radio) {
		this.radio = radio;
	}
}
