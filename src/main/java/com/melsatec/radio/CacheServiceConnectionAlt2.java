/*
 * Connects Radio115684 to the audio cache service. The connect callback unwraps the service, sets
 * cacheServiceBound and selects the screen's own cache file. The disconnect callback clears that
 * flag and the cacheStore reference.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {
    final Radio115684 radio;

    CacheServiceConnectionAlt2(final Radio115684 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(final ComponentName componentName,
                                         final IBinder serviceBinder) {
        radio.audioCacheService = (AudioCacheService) ((WeakLocalBinder) serviceBinder).getTarget();
        radio.cacheServiceBound = true;
        radio.audioCacheService.selectCache("Radio115684_cache.dat");
    }

    public final void onServiceDisconnected(final ComponentName name) {
        radio.cacheServiceBound = false;
        radio.cacheStore = null;
    }
}
