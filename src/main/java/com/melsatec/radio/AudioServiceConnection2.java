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
		// The binder is assumed to be a WeakLocalBinder; any other binder throws ClassCastException.
		radio.audioService = (AudioService) ((WeakLocalBinder) service)
				.getTarget();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		// A paused service that is playing this screen's playlist gets the blinking time as soon as it binds.
		if (radio.audioService != null && radio.isServicePlayingPlaylist()
				&& radio.audioService.getState() == PlayerState.Paused)
			radio.startTimeBlinking();
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist playlist = radio.audioService.getPlaylist();
			// A non-empty service playlist is adopted only if it is compatible; otherwise both
			// sides keep their own lists.
			if (playlist != null && playlist.size() != 0) {
				if (radio.playlist.matches(playlist)) {
					radio.playlist = playlist;
					radio.audioService.syncPlaylist();
					radio.audioService.setPlayerType(radio.playerType);
					final PlaylistAdapter adapter = (PlaylistAdapter) radio
							.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(playlist);
				}
			} else {
				// An empty or null service playlist is replaced by this screen's playlist.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.syncPlaylist();
				radio.audioService.setPlayerType(radio.playerType);
			}
			// A pending start of the first track runs now, and the flag is cleared.
			if (radio.needsPlaylistSync) {
				radio.playTrack(0);
				radio.needsPlaylistSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.serviceBound = false;
	}
}
