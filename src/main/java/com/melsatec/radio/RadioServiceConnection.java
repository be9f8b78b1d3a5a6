/*
 * On bind, stores the audio service, refreshes the now-playing display and reconciles playlists.
 * An empty service playlist adopts the activity's, while a matching one replaces the activity's
 * own, so the activity, adapter and service all hold one instance. A service holding a different
 * playlist is left untouched. Disconnection only clears serviceBound.
 */
package com.melsatec.radio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for Radio activity
 */
final class RadioServiceConnection implements ServiceConnection {
	
	/** Parent Radio activity reference */
	final Radio115575 radio;
	
	/**
	 * Constructor
	 * @param radio Parent Radio activity
	 */
	RadioServiceConnection(final Radio115575 radio) {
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
		radio.serviceBound = true;
		
		radio.updateNowPlaying();
		
		// timeUpdater is started only when the service is paused on this activity's playlist.
		if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
			radio.timeUpdater.start();
		}
		
		if(radio.playlist != null && radio.audioService != null) {
			final Playlist servicePlaylist = radio.audioService.getPlaylist();
			
			// Null and empty service playlists are handled alike.
			if(servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.syncPlaylist();
				radio.audioService.setPlayerType(radio.streamType);
			} else if(radio.playlist.matches(servicePlaylist)) {
				radio.playlist = servicePlaylist;
				
				radio.audioService.syncPlaylist();
				radio.audioService.setPlayerType(radio.streamType);
				
				final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			
			
			// The pending request is served only when both playlist and service exist; otherwise
			// the flag stays set.
			if(radio.scrollToCurrentPending) {
				radio.playTrack(0);
				radio.scrollToCurrentPending = false;
			}
		}
	}
	
	/**
	 * Handle service disconnection
	 * @param c Component name
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName c) {
		radio.serviceBound = false;
	}
}
