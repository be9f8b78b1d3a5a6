/*
 * Receives the track info from an enqueue lookup and, when it holds data, replaces the current
 * item with a copy whose uri is the track's URL. It then refreshes the status and broadcasts the
 * change.
 */
package com.melsatec.radio;

final class EnqueueResultListener implements OnTrackInfoListener {

    final AudioService service;

    EnqueueResultListener(AudioService audioservice) {
        service = audioservice;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Null and the shared empty TrackInfo both mean no result, so the current item is left as
        // it is.
        if (info != null && info != TrackInfo.empty()) {
            // The other fields are copied from the current item, or set to builder defaults when
            // there is none.
            AudioItemBuilder audioitembuilder = service.currentItem != null ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
            audioitembuilder.uri = info.getUrl();
            service.currentItem = audioitembuilder.build();
            service.updateStatus(service.getStatus());
            service.broadcastItemChanged();
        }
        // onEnqueueFinished runs whether or not the item changed.
        service.onEnqueueFinished();
    }
}
