/*
 * Connects the Radio115684 screen to the audio service. On connect it stores the unwrapped
 * service, sets serviceBound and refreshes the playback UI. When the service is paused on this
 * screen's playlist, it starts positionTimer. It then either adopts the service's matching
 * non-empty playlist or hands the screen's playlist to a service that has none. Both paths sync
 * the playlist and apply playerMode.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {
    final Radio115684 radio;

    AudioServiceConnectionAlt(final Radio115684 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(final ComponentName componentName,
                                         final IBinder serviceBinder) {
        // The cast only succeeds for a WeakLocalBinder; any other binder type throws
        // ClassCastException.
        radio.audioService = (AudioService) ((WeakLocalBinder) serviceBinder).getTarget();
        radio.serviceBound = true;
        radio.updatePlaybackUi();

        if ((radio.audioService != null)
                && radio.isPlayingCurrentPlaylist()
                && (radio.audioService.getState() == PlayerState.Paused)) {
            radio.positionTimer.start();
        }

        if ((radio.playlist != null) && (radio.audioService != null)) {
            final Playlist _playlist = radio.audioService.getPlaylist();
            if ((_playlist != null) && (_playlist.size() != 0)) {
                // When the playlists do not match, neither side is changed and the adapter keeps
                // its current list.
                if (radio.playlist.matches(_playlist)) {
                    radio.playlist = _playlist;
                    radio.audioService.syncPlaylist();
                    radio.audioService.setPlayerType(radio.playerMode);

                    final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(_playlist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setPlayerType(radio.playerMode);
            }
            // Cleared right after playTrack(0), so the first track is started at most once per set
            // flag.
            if (radio.needsInitialScroll) {
                radio.playTrack(0);
                radio.needsInitialScroll = false;
            }
        }
    }

    public final void onServiceDisconnected(final ComponentName name) {
        radio.serviceBound = false;
    }
}
