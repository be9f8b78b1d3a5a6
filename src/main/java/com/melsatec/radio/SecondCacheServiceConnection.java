package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for second audio cache service
 */
final class SecondCacheServiceConnection implements ServiceConnection {
	
	/**
	 * Radio activity instance reference
	 */
	final Radio115576 radio;
	
	/**
	 * Constructor
	 * @param radio Radio activity instance
	 */
	SecondCacheServiceConnection(final Radio115576 radio) {
		this.radio = radio;
	}
	
	/**
	 * Service connected callback
	 * @param name Component name
	 * @param service Service binder
	 */
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		// The binder is taken to be a WeakLocalBinder; another type throws ClassCastException.
		radio.audioCacheService = (AudioCacheService)((WeakLocalBinder)service).getTarget();
		radio.audioCacheEnabled = true;
		// This activity uses its own cache file name, separate from the other activity's cache.
		radio.audioCacheService.selectCache("Radio115576_cache.dat");
	}
	
	/**
	 * Service disconnected callback
	 * @param name Component name
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Cleared before the disconnect handler runs so the cache is treated as unavailable from
		// here on.
		radio.audioCacheEnabled = false;
		radio.trackInfoLoader = null;
	}
}
