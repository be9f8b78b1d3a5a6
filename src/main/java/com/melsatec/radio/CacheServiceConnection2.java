package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache service connection for Radio activity
 */
final class CacheServiceConnection2 implements ServiceConnection {
	
	/** Parent Radio activity reference */
	final Radio115575 radio;
	
	/**
	 * Constructor
	 * @param radio Parent Radio activity
	 */
	CacheServiceConnection2(final Radio115575 radio) {
		this.radio = radio;
	}
	
	/**
	 * Handle service connection
	 * @param c Component name
	 * @param s Service binder
	 */
	@Override
	public final void onServiceConnected(final ComponentName c, final IBinder s) {
		// The binder is taken to be a WeakLocalBinder; any other type throws ClassCastException.
		radio.audioCacheService = (AudioCacheService)((WeakLocalBinder)s).getTarget();
		radio.audioReady = true;
		// Each activity selects its own cache file by name, keeping its entries apart from the
		// other activity's.
		radio.audioCacheService.selectCache("Radio115575_cache.dat");
	}
	
	/**
	 * Handle service disconnection
	 * @param c Component name
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName c) {
		// The ready flag is cleared first so other code stops using the cache before the
		// disconnect handler runs.
		radio.audioReady = false;
		radio.downloadTask = null;
	}
}
