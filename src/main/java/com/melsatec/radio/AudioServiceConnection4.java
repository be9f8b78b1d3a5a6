/*
 * Connects the Radio115593 screen to the audio service and reconciles the two playlists. On
 * connect it unwraps the service from a WeakLocalBinder, sets serviceBound and refreshes the
 * progress display. If the service holds a non-empty playlist that matches the screen's, the
 * screen adopts the service's instance. If the service holds no playlist or an empty one, the
 * screen's playlist is pushed into it. On disconnect only serviceBound is cleared.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection for AudioService
 */
final class AudioServiceConnection4 implements ServiceConnection {
    final Radio115593 radio;

    AudioServiceConnection4(final Radio115593 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(final ComponentName componentName,
                                         final IBinder service) {
        // The cast requires the binder to be a WeakLocalBinder, which only holds within the same
        // process; any other binder throws ClassCastException.
        radio.audioService = (AudioService) ((WeakLocalBinder) service).getTarget();
        radio.serviceBound = true;
        radio.updateProgressDisplay();

        // Resume a paused playlist
        if ((radio.audioService != null)
                && radio.isPlayingPlaylist()
                && (radio.audioService.getState() == PlayerState.Paused)) {
            // Runs only when the service reports Paused for the playlist this screen is playing.
            radio.startBlinking();
        }

        if ((radio.playlist != null) && (radio.audioService != null)) {
            final Playlist _playlist = radio.audioService.getPlaylist();
            if ((_playlist != null) && (_playlist.size() != 0)) {
                // A non-matching service playlist is left alone: the screen keeps its own list and
                // nothing is pushed or synced.
                if (radio.playlist.matches(_playlist)) {
                    radio.playlist = _playlist;
                    radio.audioService.syncPlaylist();
                    radio.audioService.setPlayerType(radio.playerSourceType);

                    final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(_playlist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setPlayerType(radio.playerSourceType);
            }
            // The flag is checked only when both the playlist and the service exist, and it is
            // cleared after playTrack(0) so that a later reconnect does not restart the first
            // track.
            if (radio.pendingInitialScroll) {
                radio.playTrack(0);
                radio.pendingInitialScroll = false;
            }
        }
    }

    public final void onServiceDisconnected(final ComponentName name) {
        radio.serviceBound = false;
    }
}
