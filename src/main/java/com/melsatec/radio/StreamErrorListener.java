/*
 * Checks the result of a stream metadata lookup before playback. A missing result and an offline
 * stream are each reported as a playback error. An online stream on a live service schedules
 * playback, releases focus and marks the player Stopped before onStreamChecked runs.
 */
package com.melsatec.radio;

final class StreamErrorListener implements OnMetadataLoadedListener {

    final AudioService service;

    StreamErrorListener(AudioService audioservice) {
        service = audioservice;
    }

    @Override
    public final void onMetadataLoaded(ListenerMetadata metadata) {
        if (metadata == null || metadata == ListenerMetadata.empty()) {
            service.onPlaybackError(service.getString(R.string.error_accessing_audio_file));
        } else if (!metadata.isOnline()) {
            service.onPlaybackError(service.getString(R.string.shoutcast_stream_offline));
        } else if (!service.destroyed) {
            // Playback is posted 100 ms later, so the focus release and the Stopped state are set
            // first.
            service.handler.postDelayed(service.playbackRunnable, 100L);
            service.focusHelper.abandonFocus();
            service.state = PlayerState.Stopped;
            service.onStreamChecked();
        } else {
            service.onPlaybackError(service.getString(R.string.error_accessing_audio_file));
        }
    }
}
