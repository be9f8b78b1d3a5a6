package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles messages from the playlist manager - this determines
 * what happens once the playlist management actions are done.
 */
public class PlaylistManagerReceiver
	extends BroadcastReceiver
{
	final Radio115593 radio;
	public PlaylistManagerReceiver( final Radio115593 radio )
	{
		super();
		this.radio = radio;
	}

	/**
     * Handles the loaded, not loaded, expanded, saved and error
     * broadcasts of the playlist manager.
     *
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive( final Context context, final Intent intent )
	{
		final String action = intent.getAction();
		if ( "com.melsatec.radio.Radio115593.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) )
		{
			// Whether the service is playing this activity's playlist (or none).
			final boolean playlistHasCurrentTrack = radio.audioService != null && ( radio.audioService.getPlaylist() == null ||
				radio.audioService.getPlaylist().matches( radio.playlist ) );
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = radio.getPlaylistMode();
			final Playlist updatedPlaylist = Radio115593_PlaylistManager.getCurrentPlaylist();
			if ( updatedPlaylist != null )
			{
				// Synchronize the modes in the loaded data.
				radio.playlist = updatedPlaylist;
				radio.playlist.setRepeatMode( repeatMode );
				radio.playlist.setPlaylistMode( playlistMode );

				radio.syncServicePlaylist( radio.playlist );

				// Update the list.
				radio.updateListAdapter( radio.getListView() );

				// Only the loaded path saves again; an expand already saves through
				// SAVE_AFTER_EXPANDING.
				radio.savePlaylist();

				if ( playlistHasCurrentTrack )
				{
					radio.audioService.setPlaylist( radio.playlist );
					radio.audioService.syncPlaylist();
				}

				// Set the state of the display, the position of the seek
				// bar, and the track title.
				radio.updateProgressDisplay();

				if ( radio.audioService != null && radio.isPlayingPlaylist() &&
					radio.audioService.getState() == PlayerState.Paused )
					radio.startBlinking();
			}
		}
		else if ( "com.melsatec.radio.Radio115593.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) )
		{
			radio.expandPlaylist();
		}
		else if ( "com.melsatec.radio.Radio115593.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) )
		{
			// Whether the service is playing this activity's playlist (or none).
			final boolean playlistHasCurrentTrack = radio.audioService != null && ( radio.audioService.getPlaylist() == null ||
				radio.audioService.getPlaylist().matches( radio.playlist ) );
			final RepeatMode repeatMode = RepeatMode.OFF;
			final PlaylistMode playlistMode = radio.getPlaylistMode();
			final Playlist updatedPlaylist = Radio115593_PlaylistManager.getCurrentPlaylist();
			if ( updatedPlaylist != null )
			{
				// Synchronize the modes in the loaded data.
				radio.playlist = updatedPlaylist;
				radio.playlist.setRepeatMode( repeatMode );
				radio.playlist.setPlaylistMode( playlistMode );

				radio.syncServicePlaylist( radio.playlist );

				// Update the list.
				radio.updateListAdapter( radio.getListView() );

				if ( playlistHasCurrentTrack )
				{
					radio.audioService.setPlaylist( radio.playlist );
					radio.audioService.syncPlaylist();
				}
			}

			// Hide the progress spinner.
			radio.hideRefreshProgress();
		}
		else if ( "com.melsatec.radio.Radio115593.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) )
		{
		}
		else if ( "com.melsatec.radio.Radio115593.PlaylistManager.broadcast.ERROR".equals( action ) )
		{
			final String playlistErrors =
				intent.getStringExtra( "com.melsatec.radio.PlaylistManager.extra.STATUS" );
			if ( playlistErrors != null )
			{
				// valueOf throws on an unknown status name.
				final PlaylistStatus status = PlaylistStatus.valueOf( playlistErrors );
				switch ( status )
				{
					case ERROR_EXPANDING:
						// Remove the progress wheel.
						radio.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
