/*
 * Binds the audio cache service for Radio115577: on connect it stores the service from the binder,
 * sets resumed and selects this screen's cache file; on disconnect it clears resumed and drops
 * loadTask.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
	final Radio115577 radio;

	CacheServiceConnection3(final Radio115577 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((WeakLocalBinder) service)
				.getTarget();
		radio.resumed = true;
		radio.audioCacheService.selectCache("Radio115577_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.resumed = false;
		radio.loadTask = null;
	}
}
