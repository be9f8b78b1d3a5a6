/*
 * Connects Radio115593 to the audio cache service. On connect it unwraps the service from a
 * WeakLocalBinder, sets receiversRegistered and selects this screen's own cache file. On
 * disconnect it clears that flag and drops playlistTask.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection for AudioCacheService
 */
final class CacheServiceConnection5 implements ServiceConnection {
    final Radio115593 radio;

    CacheServiceConnection5(final Radio115593 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(final ComponentName componentName,
                                         final IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((WeakLocalBinder) service).getTarget();
        radio.receiversRegistered = true;
        radio.audioCacheService
                .selectCache("Radio115593_cache.dat");
    }

    public final void onServiceDisconnected(final ComponentName name) {
        radio.receiversRegistered = false;
        radio.playlistTask = null;
    }
}
