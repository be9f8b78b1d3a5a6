/*
 * Reacts to the audio service binding for Radio115574. It stores the service, marks it bound and
 * refreshes the playback UI. It starts blinking when this playlist is paused, then reconciles the
 * activity's playlist with the one the service holds. An empty or missing service playlist is
 * replaced by the activity's. A matching one is adopted by the activity and shown by the list
 * adapter. A start that was waiting on expandPending runs once here.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	final Radio115574 radio;

	AudioServiceConnection(Radio115574 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Later steps check audioService for null before using it, so a binder whose target is
		// gone leaves only the flag and the UI refresh in effect.
		this.radio.audioService = ((WeakLocalBinder<AudioService>)service).getTarget();
		this.radio.serviceBound = true;

		Radio115574.timeDisplayEnabled();

		this.radio.updatePlaybackUi();

		// The paused-state blink applies only when the service is playing this same playlist.
		if ((this.radio.audioService != null) && this.radio.isPlayingThisPlaylist() && (this.radio.audioService.getState() == PlayerState.Paused)) {
			Radio115574.startBlinking(this.radio);
		}

		if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
			final Playlist playlist = this.radio.audioService.getPlaylist();
			if ((playlist == null) || (playlist.size() == 0)) {
				// Set the playlist as new.
				this.radio.audioService.setPlaylist(this.radio.playlist);
				this.radio.audioService.syncPlaylist();
				this.radio.audioService.setPlayerType(this.radio.sourceType);
			} else {
				// Mirror the loaded playlist.
				if (this.radio.playlist.matches(playlist)) {
					// After this assignment the activity and the service hold the same playlist
					// object, so a change made through either one is seen by both.
					this.radio.playlist = playlist;
					this.radio.audioService.syncPlaylist();
					this.radio.audioService.setPlayerType(this.radio.sourceType);
					Radio115574.audioCacheEnabled();
					final PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(playlist);
					}
				}
			}

			Radio115574.audioCacheEnabled();

			// Start the first track that waited for the service.
			if (this.radio.expandPending) {
				// Clearing the flag right after starting keeps a later rebind from starting the
				// first track a second time.
				Radio115574.playFirstTrack(this.radio);
				Radio115574.clearExpandPending(this.radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared here; audioService keeps its last reference.
		this.radio.serviceBound = false;
	}
}
