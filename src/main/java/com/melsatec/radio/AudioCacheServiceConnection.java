/*
 * Connects AudioService to a bound AudioCacheService: on connect it unwraps the binder and stores
 * the cache service and a bound flag on AudioService, and on disconnect it clears both.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {

    final AudioService service;

    AudioCacheServiceConnection(AudioService audioservice) {
        service = audioservice;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a WeakLocalBinder wrapping an AudioCacheService; any other type throws
        // ClassCastException.
        service.cacheService = (AudioCacheService) ((WeakLocalBinder) ibinder).getTarget();
        // The flag is set only after cacheService is assigned.
        service.cacheServiceBound = true;
    }

    @Override
    public final void onServiceDisconnected(ComponentName s) {
        // The flag is cleared before the reference is dropped.
        service.cacheServiceBound = false;
        service.cacheService = null;
    }
}
