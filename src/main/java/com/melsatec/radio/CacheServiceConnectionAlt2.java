package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {
    final Radio115594 radio;

    CacheServiceConnectionAlt2(final Radio115594 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(final ComponentName componentName,
                                         final IBinder serviceBinder) {
        radio.audioCacheService = (AudioCacheService) ((WeakLocalBinder) serviceBinder).getTarget();
        radio.serviceBound = true;
        // Persisted cache state is loaded right away, so sync tasks can see it.
        radio.audioCacheService.load("Radio115594_cache.dat");
        radio.getPlaylistDescr();
    }

    public final void onServiceDisconnected(final ComponentName name) {
        radio.serviceBound = false;
        Radio115594.access$7100(radio);
        radio.getPlaylistDescr();
    }
}
