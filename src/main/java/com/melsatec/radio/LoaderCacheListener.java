/*
 * Forwards cache updates through the loader receiver to its AudioCacheService: it broadcasts the
 * status change and notifies the service's listener when one is set.
 */
package com.melsatec.radio;

final class LoaderCacheListener implements CacheListener {

    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService.AudioCacheLoaderReceiver audiocacheloaderreceiver) {
        receiver = audiocacheloaderreceiver;
    }

    @Override
    public final void onCacheUpdate(String uri, CacheState state) {
        // The broadcast always runs first, and the listener is called only when it is not null.
        receiver.service.broadcastStatusChange(uri, state);
        if (receiver.service.listener != null) {
            receiver.service.listener.onCacheUpdate(uri, state);
        }
    }
}
