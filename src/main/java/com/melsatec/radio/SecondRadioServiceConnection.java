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
		// The binder is taken to be a WeakLocalBinder; any other binder type throws
		// ClassCastException.
		radio.audioService = (AudioService)((WeakLocalBinder)s).getTarget();
		radio.serviceConnected = true;
		
		Radio115576.access$3700();
		radio.refreshPlaybackState();
		
		// A paused service that is playing this playlist gets its paused-state handler run right
		// after binding.
		if(radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
			Radio115576.access$6300(radio);
		}
		
		if(radio.playlist != null && radio.audioService != null) {
			final Playlist servicePlaylist = radio.audioService.getPlaylist();
			
			// An empty or missing service playlist is filled with the activity's playlist, and the
			// playback mode is applied.
			if(servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setPlaybackMode(Radio115576.access$4400());
			} else if(radio.playlist.matches(servicePlaylist)) {
				radio.playlist = servicePlaylist;
				
				radio.audioService.refreshPlaylist();
				radio.audioService.setPlaybackMode(Radio115576.access$4400());
				
				Radio115576.access$4400();
				final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
			
			Radio115576.access$4400();
			
			// Sync work held back until the service connected runs here.
			if(radio.playlistNeedsSync) {
				Radio115576.access$6900(radio);
				Radio115576.access$7000(radio);
			}
		}
	}
	
	/**
	 * Handle service disconnection
	 * @param c Component name
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName c) {
		// The service reference stays set; only the connected flag is cleared.
		radio.serviceConnected = false;
	}
}
