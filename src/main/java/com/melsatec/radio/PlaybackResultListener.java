/*
 * Handles the metadata answer that comes before playback starts. A usable stream URL becomes the
 * current item's uri when it differs, and playback then starts after a delay chosen by connection
 * type. If no stream URL is found, it retries with the original source's uri instead.
 */
package com.melsatec.radio;

final class PlaybackResultListener implements OnMetadataLoadedListener {

    final AudioService service;

    PlaybackResultListener(AudioService audioservice) {
        service = audioservice;
    }

    /**
     * Called with the stream's listener metadata.
     */
    @Override
    public final void onMetadataLoaded(ListenerMetadata metadata) {
        // The pending request is cleared first, on every path, before the result is examined.
        service.clearMetadataRequest();
        // Null, the shared empty metadata and an empty URL all fall through to the retry below.
        if (metadata != null && metadata != ListenerMetadata.empty()) {
            String streamUrl = metadata.getStreamUrl();
            if (streamUrl != null && !"".equals(streamUrl)) {
                // A new item is built and broadcast only when the URL differs, so repeated equal
                // answers do not trigger extra item-changed broadcasts.
                if (service.currentItem == null || !streamUrl.equals(service.currentItem.getUri())) {
                    AudioItemBuilder audioitembuilder = service.currentItem != null ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
                    audioitembuilder.uri = streamUrl;
                    service.currentItem = audioitembuilder.build();
                    service.updateStatus(service.getStatus());
                    service.broadcastItemChanged();
                }
                // the playback delay depends on the connection type
                long delay;
                if (NetworkCheck.isWifiConnected(service)) {
                    delay = AudioService.PLAY_DELAY_WIFI;
                } else {
                    delay = AudioService.PLAY_DELAY_MOBILE;
                }
                // At this point currentItem is non-null, because it either existed already or was
                // just built.
                service.play(service.currentItem.getPlayUri(), delay);
                return;
            }
        }
        // request failed; just use original path and try again
        if (service.source != null)
            service.retry(service.source.getUri());
    }
}
