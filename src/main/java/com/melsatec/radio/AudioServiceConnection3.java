/*
 * Binds a Radio115578 screen to the audio playback service. On connect it stores the service and
 * refreshes progress, and it reconciles the screen's playlist with the service's. It also starts
 * any play that was pending. On disconnect it only clears the connected flag.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {

	final Radio115578 radio;

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		// The binder must be a WeakLocalBinder or the cast throws; the later checks allow the
		// target itself to be null.
		radio.audioService = (AudioService) ((WeakLocalBinder) ibinder).getTarget();
		radio.serviceConnected = true;
		Radio115578.isTimeShown();
		radio.updateProgress();
		// A paused service still playing this screen's playlist gets the progress timer started.
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused)
			Radio115578.startProgressTimer(radio);
		if (radio.playlist != null && radio.audioService != null) {
			Playlist playlist = radio.audioService.getPlaylist();
			// A non-empty service playlist is adopted only when it matches the screen's; a null or
			// empty one is replaced by the screen's own playlist.
			if (playlist != null && playlist.size() != 0) {
				if (radio.playlist.matches(playlist)) {
					radio.playlist = playlist;
					radio.audioService.syncPlaylist();
					AudioService audioservice = radio.audioService;
					audioservice.setPlayerType(radio.playerType);
					Radio115578.isCacheEnabled();
					PlaylistAdapter playlistadapter = (PlaylistAdapter) radio.getListAdapter();
					if (playlistadapter != null)
						playlistadapter.setPlaylist(playlist);
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.syncPlaylist();
				AudioService audioservice = radio.audioService;
				audioservice.setPlayerType(radio.playerType);
			}
			Radio115578.isCacheEnabled();
			// The pending flag is cleared right after the first track plays, so a reconnect does
			// not start it again.
			if (radio.pendingScroll) {
				Radio115578.playFirstTrack(radio);
				Radio115578.clearPendingScroll(radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname) {
		radio.serviceConnected = false;
	}

	AudioServiceConnection3(Radio115578 radio) {
		this.radio = radio;
	}
}
