package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles messages from the audio player, updating buttons and the
 * track title.
 */
public class AudioServiceReceiver extends BroadcastReceiver
{
	final Radio115593 radio;

	public AudioServiceReceiver( final Radio115593 radio )
	{
		super();
		this.radio = radio;
	}

	/**
	 * Updates the controls for broadcasts about the playlist that this
	 * activity shows; other broadcasts are ignored.
	 */
	@Override
	public void onReceive( final Context context, final Intent intent )
	{
        String action = intent.getAction();
        if ( radio.isPlayingPlaylist() )
        {
        	if ( "com.melsatec.radio.broadcast.STATE_CHANGED".equals( action ) )
        	{
				final String state = intent.getStringExtra( "com.melsatec.radio.extra.STATE" );
				final int playerType = intent.getIntExtra( "com.melsatec.radio.extra.PLAYER_TYPE", 0 );
				// valueOf throws if the state extra is missing or unknown, so the service must
				// always send a valid PlayerState name.
				final PlayerState playerState = PlayerState.valueOf( state );
				switch( playerState )
				{
					case Paused:
						radio.updatePlayPauseButtons( false );

						// Stop the seek progression, if it's running.
						radio.startBlinking();

						break;

					case Playing:
						radio.updateProgressDisplay();

						// Set the buttons for a state of Playing.
						radio.updatePlayPauseButtons( true );

						radio.stopBlinking();
						break;

					case Stopped:
						radio.resetSeekBar();

						radio.updatePlayPauseButtons( false );

						// The timer is also restarted when stopped; the seek bar has just been
						// reset to zero.
						radio.stopBlinking();

						// After a stop the title is cleared, unless it already shows the "no
						// track" placeholder.
						if ( radio.statusText != null && !radio.statusText.equals(
							radio.getString( R.string.no_track ) ) )
							radio.setTrackTitle( "" );
						break;

					case Preparing:
						if ( radio.audioService != null )
							radio.setTrackTitle( radio.audioService.getNowPlayingText() );

						// Show the Pause button while the track loads.
						radio.updatePlayPauseButtons( true );

						// Restart the seek timer and set the time label to zero.
						radio.stopBlinking();
						if ( radio.seekBar != null )
							radio.seekBar.setProgress( 0 );
						radio.setTimeText( "0:00" );

						break;

					default:
						break;
				}

				// Update the track list itself.
				final BaseAdapter adapter = ( BaseAdapter ) radio.getListAdapter();
				if ( adapter != null )
					adapter.notifyDataSetChanged();
			}
			else if ( "com.melsatec.radio.broadcast.POSITION_CHANGED".equals( action ) )
			{
				// Show the position of the seek bar.
				if ( radio.seekBar != null )
				{
					final int seekPosition = intent.getIntExtra(
						"com.melsatec.radio.extra.SEEK_POSITION", 0 );
					radio.seekBar.setProgress( seekPosition );
					radio.setTimeText( TextFormats.formatDuration(
						seekPosition ) );
				}
				else
					radio.setTimeText( TextFormats.formatDuration( intent.getIntExtra(
						"com.melsatec.radio.extra.SEEK_POSITION", 0 ) ) );
			}
			else if ( "com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )
			{
				String statusText = intent.getStringExtra(
					"com.melsatec.radio.extra.NOW_PLAYING_TEXT" );
				// An empty or missing text becomes the "no track" placeholder.
				if ( statusText != null && statusText.length() != 0 )
				{
					// While stopped, the title is cleared unless it shows "No track".
					if ( radio.audioService != null &&
						radio.audioService.getState() == PlayerState.Stopped &&
						radio.statusText != null && !radio.statusText.equals(
	    				radio.getString( R.string.no_track ) ) )
						statusText = "";
				}
				else
					statusText = radio.getString( R.string.no_track );

				radio.setTrackTitle( statusText );
			}
			else if ( "com.melsatec.radio.broadcast.TRACK_CHANGED".equals( action ) )
			{
			}
			else if ( "com.melsatec.radio.broadcast.ERROR".equals( action ) )
			{
				final String errorMessage = intent.getStringExtra( "com.melsatec.radio.extra.ERROR_MESSAGE" );
				if ( errorMessage != null )
					radio.setTrackTitle( errorMessage );
			}
        }
    }
}
