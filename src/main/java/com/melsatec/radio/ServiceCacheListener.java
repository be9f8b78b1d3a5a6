package com.melsatec.radio;

final class ServiceCacheListener implements CacheListener {

    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService audiocacheservice) {
        service = audiocacheservice;
    }

    /**
     * The change is broadcast first, then forwarded to the service's listener when one is set.
     */
    @Override
    public final void onCacheUpdate(String s, CacheState cachestate) {
        service.broadcastStatusChange(s, cachestate);
        if (service.listener != null) {
            service.listener.onCacheUpdate(s, cachestate);
        }
    }
}
