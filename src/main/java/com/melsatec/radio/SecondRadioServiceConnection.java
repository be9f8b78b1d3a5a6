/*
 * Binds Radio115576 to the audio service: stores it, sets serviceConnected, refreshes playback
 * state and calls startTimeBlinking when the service is paused on this activity's playlist. It
 * then reconciles playlists. A service with no playlist is handed the activity's. When the two
 * match, the activity adopts the service's instance and points the adapter at it. Disconnection
 * clears only serviceConnected.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for second Radio activity
 */
final class SecondRadioServiceConnection implements ServiceConnection {
	
	/** Parent Radio activity reference */
	final Radio115576 radio;
	
	/**
	 * Constructor
	 * @param radio Parent Radio activity
	 */
	SecondRadioServiceConnection(final Radio115576 radio) {
		this.radio = radio;
	}
	
	/**
	 * Handle service connection
	 * @param c Component name
	 * @param s Service binder
	 */
	@Override
	public final void onServiceConnected(final ComponentName c, final IBinder s) {
		radio.audioService = (AudioService)((WeakLocalBinder)s).getTarget();
		radio.serviceConnected = true;
		
		radio.refreshPlaybackState();
		
		if(radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
			radio.startTimeBlinking();
		}
		
		if(radio.playlist != null && radio.audioService != null) {
			final Playlist servicePlaylist = radio.audioService.getPlaylist();
			
			// A null or zero-size service playlist takes the activity's playlist, followed by
			// syncPlaylist and the stream mode.
			if(servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.syncPlaylist();
				radio.audioService.setPlayerType(radio.streamMode);
			} else if(radio.playlist.matches(servicePlaylist)) {
				radio.playlist = servicePlaylist;
				
				radio.audioService.syncPlaylist();
				radio.audioService.setPlayerType(radio.streamMode);
				
				final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			
			
			// playlistNeedsSync triggers playTrack(0) once and is then cleared; it stays set when
			// playlist or service is null.
			if(radio.playlistNeedsSync) {
				radio.playTrack(0);
				radio.playlistNeedsSync = false;
			}
		}
	}
	
	/**
	 * Handle service disconnection
	 * @param c Component name
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName c) {
		radio.serviceConnected = false;
	}
}
