package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio115573 to the audio service, then syncs the playback views and the playlist with it.
 */
final class AudioServiceConnection5 implements ServiceConnection {

	final Radio115573 radio;

	AudioServiceConnection5(Radio115573 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds only in-process, where the binder is the service's WeakLocalBinder.
		this.radio.audioService = ((WeakLocalBinder<AudioService>) service).getTarget();
		this.radio.serviceBound = true;

		this.radio.updateNowPlaying();

		// A paused player on this playlist needs the paused state restored in the user interface.
		if (this.radio.isServicePlayingPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
			this.radio.positionUpdater.start();
		}

		if (this.radio.playlist != null) {
			final Playlist playlist = this.radio.audioService.getPlaylist();
			// A player with no playlist, or an empty one, gets this activity's playlist.
			if (playlist == null || playlist.size() == 0) {
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.syncPlaylist();
				this.radio.audioService.setPlayerType(this.radio.playerType);
			} else if (this.radio.playlist.matches(playlist)) {
				// Mirror the service's copy of this playlist.
				this.radio.playlist = playlist;
				this.radio.audioService.syncPlaylist();
				this.radio.audioService.setPlayerType(this.radio.playerType);
				final PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// A start of the first track that waited for the service runs now.
			if (this.radio.refreshPending) {
				// This runs only when the activity has a playlist; otherwise the flag stays set
				// for a later connection.
				this.radio.playTrack(0);
				this.radio.refreshPending = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// audioService is kept after a disconnect, so callers check serviceBound before using it.
		this.radio.serviceBound = false;
	}
}
