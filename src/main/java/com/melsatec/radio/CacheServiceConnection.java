/*
 * Binds Radio115573 to the audio cache service. On connect it stores the service, sets
 * audioCacheBound and selects this activity's own cache file. On disconnect it clears the flag and
 * drops the playlist loader.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

	final Radio115573 radio;

	CacheServiceConnection(Radio115573 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.radio.audioCacheService = ((WeakLocalBinder<AudioCacheService>)service).getTarget();
		this.radio.audioCacheBound = true;
		this.radio.audioCacheService.selectCache("Radio115573_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.audioCacheBound = false;

		// The flag is cleared first, so the disconnect handler sees the cache as unbound.
		this.radio.playlistLoader = null;
	}
}
