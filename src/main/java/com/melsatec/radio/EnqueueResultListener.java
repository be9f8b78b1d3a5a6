package com.melsatec.radio;

final class EnqueueResultListener implements OnTrackInfoListener {

    final AudioService service;

    EnqueueResultListener(AudioService audioservice) {
        service = audioservice;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Null or the shared empty TrackInfo leaves the current item unchanged; onEnqueueFinished
        // runs in both cases.
        if (trackinfo != null && trackinfo != TrackInfo.empty()) {
            AudioItemBuilder audioitembuilder = service.currentItem != null ? new AudioItemBuilder(service.currentItem) : new AudioItemBuilder();
            audioitembuilder.uri = trackinfo.getUrl();
            service.currentItem = audioitembuilder.build();
            service.updateStatus(service.getStatus());
            service.broadcastItemChanged();
        }
        service.onEnqueueFinished();
    }
}
