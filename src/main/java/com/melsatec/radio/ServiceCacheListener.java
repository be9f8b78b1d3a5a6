/*
 * Forwards each cache update from AudioCacheService by broadcasting the status change and then
 * notifying the service's listener, if one is set.
 */
package com.melsatec.radio;

final class ServiceCacheListener implements CacheListener {

    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService audiocacheservice) {
        service = audiocacheservice;
    }

    @Override
    public final void onCacheUpdate(String uri, CacheState state) {
        service.broadcastStatusChange(uri, state);
        if (service.listener != null) {
            service.listener.onCacheUpdate(uri, state);
        }
    }
}
