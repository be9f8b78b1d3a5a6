/*
 * Binds a Radio115591 screen to the audio playback service. It stores the service, refreshes the
 * playback UI and starts blinking when paused on this playlist. It then makes the screen and
 * service share one playlist and plays a pending request.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionB implements ServiceConnection {

	final Radio115591 radio;

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		radio.audioService = (AudioService) ((WeakLocalBinder) ibinder).getTarget();
		radio.serviceConnected = true;
		radio.updatePlaybackUi();
		if (radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlayerState.Paused)
			radio.startBlinking();
		if (radio.playlist != null && radio.audioService != null) {
			Playlist playlist = radio.audioService.getPlaylist();
			// A matching non-empty service playlist replaces the screen's copy, and the adapter
			// shows it. An empty or null one is overwritten by the screen's playlist.
			if (playlist != null && playlist.size() != 0) {
				if (radio.playlist.matches(playlist)) {
					radio.playlist = playlist;
					radio.audioService.syncPlaylist();
					AudioService audioservice = radio.audioService;
					audioservice.setPlayerType(radio.sourceType);
					PlaylistAdapter playlistadapter = (PlaylistAdapter) radio.getListAdapter();
					if (playlistadapter != null)
						playlistadapter.setPlaylist(playlist);
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.syncPlaylist();
				AudioService audioservice = radio.audioService;
				audioservice.setPlayerType(radio.sourceType);
			}
			// Plays index 0, then clears the flag so the request runs only once.
			if (radio.playlistPending) {
				radio.playTrack(0);
				radio.playlistPending = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		radio.serviceConnected = false;
	}

	AudioServiceConnectionB(Radio115591 radio) {
		this.radio = radio;
	}
}
