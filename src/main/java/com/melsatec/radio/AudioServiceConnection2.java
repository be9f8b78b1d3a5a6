package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
	final Radio115577 radio;

	AudioServiceConnection2(final Radio115577 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		// The binder is assumed to be a ServiceBinder; any other binder throws ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) service)
				.getTarget();
		radio.serviceBound = true;
		Radio115577.ensureStarted();
		radio.updateNowPlaying();
		// A paused service that is playing this screen's playlist is resumed as soon as it binds.
		if (radio.audioService != null && radio.isServicePlayingPlaylist()
				&& radio.audioService.getState() == PlayerState.Paused)
			Radio115577.resumePlayback(radio);
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist playlist = radio.audioService.getPlaylist();
			// A non-empty service playlist is adopted only if it is compatible; otherwise both
			// sides keep their own lists.
			if (playlist != null && playlist.size() != 0) {
				if (radio.playlist.isCompatible(playlist)) {
					radio.playlist = playlist;
					radio.audioService.refreshPlaylist();
					radio.audioService.setPlayerMode(Radio115577.currentPlayerMode());
					Radio115577.currentPlayerMode();
					final PlaylistAdapter adapter = (PlaylistAdapter) radio
							.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(playlist);
				}
			} else {
				// An empty or null service playlist is replaced by this screen's playlist.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setPlayerMode(Radio115577.currentPlayerMode());
			}
			Radio115577.currentPlayerMode();
			// A pending playlist sync is cleared before the view is redrawn.
			if (radio.needsPlaylistSync) {
				Radio115577.resetPlaylistSync(radio);
				Radio115577.updatePlaylistView(radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.serviceBound = false;
	}
}
