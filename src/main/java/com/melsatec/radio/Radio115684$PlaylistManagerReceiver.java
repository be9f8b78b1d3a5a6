/*
 * Applies the playlist manager's broadcasts to the activity. LOADED and EXPANDED take the
 * manager's static current playlist, set repeat to OFF and the screen's shuffle mode on it, pass
 * it to attachPlaylist and redraw the list. LOADED also saves it and refreshes the playback views.
 * NOT_LOADED starts an expansion from resources. EXPANDED, and an ERROR whose status is
 * ERROR_EXPANDING, hide the refresh progress.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio115684$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio115684 radio;

	public Radio115684$PlaylistManagerReceiver(final Radio115684 activity) {
		super();
		this.radio = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.melsatec.radio.Radio115684.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// This is decided before the field is replaced. It is false when there is no service
			// or when the service holds a playlist that does not match the old screen playlist.
			// Only when it is true is the new playlist also pushed to the service and synced.
			final boolean playlistSynced;
			if (radio.audioService == null
					|| (radio.audioService.getPlaylist() != null
							&& !radio.audioService.getPlaylist().matches(radio.playlist))) {
				playlistSynced = false;
			} else {
				playlistSynced = true;
			}
			// Repeat is always reset to OFF on load, and shuffle comes from getShuffleMode().
			final RepeatMode repeatMode = RepeatMode.OFF;
			// getShuffleMode reads the playlist field before it is replaced below, so the old
			// list's shuffle mode carries over to the loaded one.
			final PlaylistMode shuffleMode = radio.getShuffleMode();

			Playlist loadedPlaylist = Radio115684_PlaylistManager
					.getCurrentPlaylist();

			// A null result from the manager leaves the screen's playlist, list and service
			// untouched.
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(shuffleMode);

				radio.attachPlaylist(radio.playlist);

				radio.refreshList(radio.getListView());

				// Saving goes through the manager's static slot, which now holds the same object
				// just adopted.
				radio.savePlaylist();

				if (playlistSynced) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}

				radio.updatePlaybackUi();
				if (radio.audioService != null
						&& radio.isPlayingCurrentPlaylist()) {
					// A paused service gets its position timer restarted, the same as when the
					// audio receiver sees Paused.
					if (radio.audioService.getState() == PlayerState.Paused
							&& radio.positionTimer != null) {
						radio.positionTimer.start();
					}
				}
			}
		} else if ("com.melsatec.radio.Radio115684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// When no saved playlist could be loaded, the playlist is rebuilt from the resource
			// arrays instead.
			radio.expandPlaylist();
		} else if ("com.melsatec.radio.Radio115684.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.melsatec.radio.Radio115684.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			final boolean playlistSynced;

			if (radio.audioService == null
					|| (radio.audioService.getPlaylist() != null
							&& !radio.audioService.getPlaylist().matches(radio.playlist))) {
				playlistSynced = false;
			} else {
				playlistSynced = true;
			}
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode shuffleMode = radio.getShuffleMode();

			Playlist loadedPlaylist = Radio115684_PlaylistManager
					.getCurrentPlaylist();

			// Unlike LOADED, an expanded playlist is not saved here; expandPlaylist already asked
			// the manager to save after expanding.
			if (loadedPlaylist != null) {
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(shuffleMode);

				radio.attachPlaylist(radio.playlist);

				radio.refreshList(radio.getListView());

				if (playlistSynced) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.syncPlaylist();
				}
			}
			// Progress is hidden even when the manager returned no playlist.
			radio.hideRefreshProgress();
		} else if ("com.melsatec.radio.Radio115684.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			PlaylistStatus playlistStatus;
			String playlistStatusExtra = intent
					.getStringExtra("com.melsatec.radio.PlaylistManager.extra.STATUS");
			if (playlistStatusExtra != null) {
				// Enum valueOf throws for a non-null status that is not a PlaylistStatus name.
				playlistStatus = PlaylistStatus.valueOf(playlistStatusExtra);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
		return;
	}
}
