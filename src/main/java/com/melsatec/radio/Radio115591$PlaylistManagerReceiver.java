/*
 * Reacts to the playlist manager's broadcasts for the owning activity. On PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED it takes the manager's static current playlist and applies the current
 * playlist mode. It then installs that playlist as the activity's playlist and rebinds the list.
 * If the service had no playlist, or a matching one, the service is moved to the new object too.
 * PLAYLIST_NOT_LOADED starts an expansion, and the end of an expansion, successful or
 * ERROR_EXPANDING, hides the refresh spinner.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio115591$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio115591 radio;
	
	public Radio115591$PlaylistManagerReceiver(Radio115591 owner) {
		this.radio = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if ("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
     		// This is computed before the swap. It is false without a service, or when the service
     		// holds a non-matching playlist. A service with no playlist counts as true, so true
     		// implies the service exists.
     		boolean playing = true;
     		if (radio.audioService == null || (radio.audioService.getPlaylist() != null
     				&& ! radio.audioService.getPlaylist().matches(radio.playlist))) {
     			playing = false;
     		}
    		RepeatMode currentRepeat = RepeatMode.OFF;
    		// Repeat is reset to OFF and the mode comes from currentPlaylistMode.
    		PlaylistMode currentMode = radio.currentPlaylistMode();
    		final Playlist playlist = Radio115591_PlaylistManager.getCurrentPlaylist();
    		if (playlist != null) {
    	        playlist.setRepeatMode(currentRepeat);
    	        playlist.setPlaylistMode(currentMode);
    	        radio.playlist = playlist;
	    		Radio115591.syncPlaylist(radio, radio.playlist);
	    		radio.bindListAdapter(radio.getListView());
	    		// Only the loaded case saves here; the expand request already asks the manager to
	    		// save afterwards.
	    		radio.savePlaylist();
	    		if (playing) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
	    		}
	    		radio.updatePlaybackUi();
	    		// A reloaded playlist that the service has paused starts blinking again.
	    		if (radio.audioService != null) {
	    			if (radio.isPlayingCurrentPlaylist()) {
	    				if (radio.audioService.getState() == PlayerState.Paused) {
	    		    		radio.startBlinking();
	    		    	}
	    			}
	    		}
	    	}
        } else if ("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		} else if ("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	     		boolean playing = true;
	     		if (radio.audioService == null || (radio.audioService.getPlaylist() != null
	     				&& ! radio.audioService.getPlaylist().matches(radio.playlist))) {
	     			playing = false;
	     		}
			RepeatMode currentRepeat = RepeatMode.OFF;
			PlaylistMode currentMode = radio.currentPlaylistMode();
			final Playlist playlist = Radio115591_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				playlist.setRepeatMode(currentRepeat);
				playlist.setPlaylistMode(currentMode);
				radio.playlist = playlist;
				Radio115591.syncPlaylist(radio, radio.playlist);
				radio.bindListAdapter(radio.getListView());
				if (playing) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
			}
			// The spinner is hidden even when the manager had no playlist to hand over.
			radio.hideRefreshProgress();
        } else if ("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	// Nothing to do once the playlist is saved
        } else if ("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.melsatec.radio.PlaylistManager.extra.STATUS");
			if (status != null) {
				// An unknown status name throws; only ERROR_EXPANDING acts.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status); 
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
     }
	
}
