/*
 * Cache binding for Radio115574. Connecting stores the service, sets serviceRunning, selects that
 * activity's cache file and calls audioCacheEnabled. Disconnecting clears serviceRunning and the
 * playlist task, then calls audioCacheEnabled again.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {

	final Radio115574 radio;

	CacheServiceConnectionAlt(Radio115574 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.radio.audioCacheService = ((WeakLocalBinder<AudioCacheService>)service).getTarget();
		this.radio.serviceRunning = true;
		this.radio.audioCacheService.selectCache("Radio115574_cache.dat");

		Radio115574.audioCacheEnabled();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.serviceRunning = false;

		Radio115574.clearPlaylistTask(this.radio);

		Radio115574.audioCacheEnabled();
	}
}
