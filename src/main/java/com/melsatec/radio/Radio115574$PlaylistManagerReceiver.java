/*
 * Reacts to the playlist manager's broadcasts about loading, expanding, saving and errors. A
 * loaded or expanded playlist is read from Radio115574_PlaylistManager.getCurrentPlaylist and
 * replaces the activity's playlist, with repeat forced to OFF and the current playback order kept.
 * It is rebound to the list and pushed to the audio service when the service held no list or the
 * same list. A failed load turns into an expand request, and an expand result or an expand error
 * stops the refresh spinner.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio115574$PlaylistManagerReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose playlist, list and service this receiver updates; set once by the
	 * constructor.
	 */
	final Radio115574 activity;

	public Radio115574$PlaylistManagerReceiver(Radio115574 radio) {
		super();
		this.activity = radio;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		int enabled;

		if ("com.melsatec.radio.Radio115574.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// enabled is decided before the playlist is replaced, so it compares against the old
			// activity playlist. It is 1 when the service has no playlist or one matching that
			// list, and 0 otherwise or when no service is bound.
			if (this.activity.audioService != null) {
				if ((this.activity.audioService.getPlaylist() == null)
						|| (this.activity.audioService.getPlaylist().matches(this.activity.playlist)))
					enabled = 1;
				else
					enabled = 0;
			} else
				enabled = 0;
			RepeatMode savedRepeatMode = Radio115574.defaultRepeatMode();
			// The order is read before the swap, while getPlaybackOrder still looks at the old
			// playlist.
			PlaylistMode savedPlaylistMode = this.activity.getPlaybackOrder();
			// Nothing changes when the manager holds no playlist.
			Playlist playlistLoaded = Radio115574_PlaylistManager.getCurrentPlaylist();
			if (playlistLoaded != null) {
				this.activity.playlist = playlistLoaded;
				this.activity.playlist.setRepeatMode(savedRepeatMode);
				this.activity.playlist.setPlaylistMode(savedPlaylistMode);
				// syncServicePlaylist carries the service's current track and player state onto
				// the new list where it can.
				Radio115574.syncServicePlaylist(this.activity, this.activity.playlist);
				Radio115574.bindList(this.activity, this.activity.getListView());
				// Only the load path saves here; the expand request already asks the manager to
				// save after expanding.
				this.activity.savePlaylist();
				// enabled is 1 only when audioService was non-null at the check above, so it is
				// called here without another test.
				if (enabled != 0) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);

					this.activity.audioService.syncPlaylist();
				}
				Radio115574.seekBarEnabled();
				Radio115574.timeDisplayEnabled();
				this.activity.updatePlaybackUi();
				// A paused service that plays this list starts the blinking time display again.
				if ((this.activity.audioService != null)
						&& (this.activity.isPlayingThisPlaylist())
						&& (this.activity.audioService
								.getState() == PlayerState.Paused)) {
					Radio115574.startBlinking(this.activity);
				}
				Radio115574.audioCacheEnabled();
			}
		} else if ("com.melsatec.radio.Radio115574.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded is expanded from the track resources instead;
			// the answer comes back as PLAYLIST_EXPANDED.
			this.activity.expandPlaylist();
		} else if ("com.melsatec.radio.Radio115574.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			if (this.activity.audioService != null) {
				if ((this.activity.audioService.getPlaylist() == null)
						|| (this.activity.audioService.getPlaylist().matches(this.activity.playlist)))
					enabled = 1;
				else
					enabled = 0;
			} else
				enabled = 0;
			RepeatMode savedRepeatMode = Radio115574.defaultRepeatMode();
			PlaylistMode savedPlaylistMode = this.activity.getPlaybackOrder();
			Playlist playlistExpanded = Radio115574_PlaylistManager.getCurrentPlaylist();
			if (playlistExpanded != null) {
				this.activity.playlist = playlistExpanded;
				this.activity.playlist.setRepeatMode(savedRepeatMode);
				this.activity.playlist.setPlaylistMode(savedPlaylistMode);
				Radio115574.syncServicePlaylist(this.activity, this.activity.playlist);
				Radio115574.bindList(this.activity, this.activity.getListView());
				if (enabled != 0) {
					this.activity.audioService
							.setPlaylist(this.activity.playlist);

					this.activity.audioService.syncPlaylist();
				}
				Radio115574.audioCacheEnabled();
			}
			// The spinner is stopped even when the manager held no expanded playlist.
			this.activity.hideRefreshProgress();
		} else if (!"com.melsatec.radio.Radio115574.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.melsatec.radio.Radio115574.PlaylistManager.broadcast.ERROR".equals(action)) {
			// PLAYLIST_SAVED gets no handling. For ERROR the STATUS extra must be the name of a
			// PlaylistStatus constant, since valueOf throws otherwise.
			String errorMessage = intent.getStringExtra("com.melsatec.radio.PlaylistManager.extra.STATUS");
			if (errorMessage != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(errorMessage);
				switch (status) {
				// Only an expand failure stops the spinner; other statuses are ignored.
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
