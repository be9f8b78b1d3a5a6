/*
 * Shows the station's tracks in a list and drives playback through a bound player service. The
 * service is bound and the broadcast receivers are registered in onStart, and both are released in
 * onStop. Two of the receivers call back into this class's package-private fields and methods to
 * update the buttons, seek bar, time label, title and playlist. The playlist is built at once from
 * resource arrays, or, when it is expandable, it is loaded or expanded by the playlist manager
 * service, whose broadcasts replace the playlist field. Clicks and menu entries mostly send
 * start-service intents to the player rather than calling it directly. Track information is
 * fetched by a background task that starts when the progress dialog with id 3 is prepared.
 */
package com.melsatec.radio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the click listener: onCreate registers it on the play, pause and stop buttons, and
 * onClick also handles the prev, next, shuffle and repeat ids.
 */
public class Radio115593 extends SherlockListActivity
	implements View.OnClickListener
{
    /**
     * Shared by every instance and created once in the static initializer; onCreate asks it for
     * the "classic" theme when it sets up the action bar.
     */
    private static ThemeHelper themeResolver;
    static {
    	// Assigning a static field above its declaration is legal here because the left side is a
    	// simple name, and the declaration below has no initializer, so the value true is kept.
    	firstRun = true;
    	themeResolver = new ThemeHelper();
    }
	private static boolean firstRun;

	/**
	 * Theme mode used for the action bar and the share text; -1 until
	 * it is initialized in onCreate.
	 */
	private int themeMode = -1;

	/**
	 * Starts as STREAM and is replaced from PodcastPreferences on every onStart.
	 */
	PlayerType playerSourceType = PlayerType.STREAM;

	private ImageView backgroundImage;
	/**
	 * Added to list positions to get playlist indexes, and subtracted again when scrolling to the
	 * current track; it is only assigned here, so positions and indexes are equal.
	 */
	private int trackOffset = 0;

	/**
	 * The three button fields are looked up lazily with findViewById wherever they are null, so
	 * the methods that use them tolerate a layout without the buttons.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Reset to null in playTrack and onStop, so the next setTrackTitle looks the view up again;
	 * updateProgressDisplay also takes null as the cue to copy the service's now-playing text into
	 * the title.
	 */
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private Toast toast = null;
	/**
	 * Filled by onRestoreInstanceState, applied to the list once in onResume and then cleared, so
	 * a later resume does not jump back to it.
	 */
	private Parcelable listState;

	/**
	 * True means the refresh spinner is owed but the refresh menu item did not exist yet;
	 * onCreateOptionsMenu shows the spinner once it finds the item, and the flag is saved as
	 * "StartProgressWhenActionReady".
	 */
	private boolean progressVisible;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
	 * playlists and survives recreation through the saved state.
	 */
	private boolean needRefreshAction;

	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in every onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Chooses between the manager-driven playlist and the static one; it also gates the reload in
	 * onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	private CacheSyncTaskAlt loadTask;
	/**
	 * Package-private so the playlist manager receiver can replace it with a freshly loaded or
	 * expanded copy.
	 */
	Playlist playlist;
	/**
	 * Most uses are guarded by a null check or by isPlayingPlaylist; onDestroy sets it back to
	 * null.
	 */
	AudioService audioService;
	/**
	 * serviceBinding covers the gap between bindService and the connection, so onStart and
	 * playTrack never bind twice; onStop unbinds when either flag is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;

	boolean receiversRegistered;
	/**
	 * When this is null, the download and delete menu actions fall back to start-service intents
	 * to AudioCacheService, and cancelling a download or checking isCached does nothing.
	 */
	AudioCacheService audioCacheService;

	/**
	 * These flags are only set here: the ringtone, notification and alarm entries are never added
	 * to the context menu, sharing from the context menu is on, and the share action is removed
	 * from the options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareAvailable = false;
	boolean blinkOn = false;
	/**
	 * Created with the thread that builds the activity, which is the main thread; it posts the
	 * track-info dialog runnables after a load fails.
	 */
	private final Handler handler = new Handler();
	/**
	 * Recorded once in onCreate from the default display.
	 */
	private int displayRotation = -1;

	/**
	 * Passed to both bindService and unbindService, so the same instance must be used for the
	 * whole bind.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection4( this );
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection5( this );

	/**
	 * Null whenever the options menu has no refresh item; show and hide of the spinner check it
	 * before calling setActionView.
	 */
	private MenuItem refreshMenuItem;

	CacheStore playlistTask;
	private PlaylistManagerReceiver playlistReceiver;

	/**
	 * Started when playback pauses and stopped when it plays, stops or prepares, through
	 * startBlinking and stopBlinking.
	 */
	PositionTicker seekTimer = new PositionTicker( new BlinkRunnable4( this ) );
	/**
	 * Posted on the time view one second ahead by updateProgressDisplay and removed in onStop.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable3( this );

	/**
	 * Builds the "listening to" text for an item: its title with the
	 * available details in parentheses, or its address if it has no title.
	 */
	private String describeNowPlaying( final AudioItem audioItem )
	{
		// Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)"; with no
		// title the item's URI is used, and with neither the description is empty.
		String description;
		if ( audioItem != null )
		{
			description = audioItem.getTitle();
			if ( description != null && description.length() > 0 )
			{
				final String artist = audioItem.getArtist();
				final String album = audioItem.getAlbum();
				final String year = audioItem.getYear();
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;

				// The parentheses are added only if at least one detail exists, and each detail
				// after the first is joined by ", ".
				if ( hasArtist || hasAlbum || hasYear )
				{
					String details = description + " (";
					if ( hasArtist )
					{
						details = details + artist;
						if ( hasAlbum )
							details = details + ", " + album;
						if ( hasYear )
							details = details + ", " + year;
					}
					else if ( hasAlbum )
					{
						details = details + album;
						if ( hasYear )
							details = details + ", " + year;
					}
					else if ( hasYear )
						details = details + year;
					description = details + ")";
				}

				// The URI is appended only in the titled case; an untitled item already shows its
				// URI as the whole description.
				if ( audioItem.showsUri() )
				{
					if ( description.length() > 0 )
						description = description + " ";
					description = description + audioItem.getUri();
				}
			}
			else
			{
				final String uri = audioItem.getUri();
				if ( uri != null && uri.length() > 0 )
					description = audioItem.getUri();
				else
					description = "";
			}
		}
		else
			description = "";

		// The description becomes the argument of the listening_to format, so the result carries
		// that resource's text even when the description is empty.
		return getString( R.string.listening_to, description );
	}

	/**
	 * Checks in this order, each failure showing a long toast: external storage is mounted, a
	 * playlist exists, the index is valid, the item is not live, and a ringtone needs telephony;
	 * only then does SetRingtoneService receive the item, the playlist folder and the sound type.
	 */
	private void setAsSound( final int index, final int soundType )
	{
		if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
		{
			if ( playlist != null )
			{
				final AudioItem audioItem;
				if ( playlist.isValidIndex( index ) )
					audioItem = playlist.getItem( index );
				else
					audioItem = null;

				if ( audioItem != null )
				{
					if ( audioItem.getSourceType().isLive() )
						Toast.makeText( this, getString( R.string.unable_to_set_live_stream,
							getSoundTypeName( soundType ) ), Toast.LENGTH_LONG ).show();
					else if ( !hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE )
						Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
					else
					{
						final Intent ringtoneIntent = new Intent( this, SetRingtoneService.class );
						ringtoneIntent.putExtra( "com.melsatec.radio.SetRingtoneService.AUDIO_ITEM", audioItem );
						ringtoneIntent.putExtra( "com.melsatec.radio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
						ringtoneIntent.putExtra( "com.melsatec.radio.SetRingtoneService.RINGTONE_TYPE", soundType );
						startService( ringtoneIntent );
					}
				}
				else
					Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
			}
			else
				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
		}
		else
			Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage,
				getSoundTypeName( soundType ) ), Toast.LENGTH_LONG ).show();
	}

	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver expands
	 * the playlist on the second; onCreate passes 0 while track info is restored and one day
	 * (86400000 ms) otherwise.
	 */
	private void loadPlaylist( final long maxAgeMillis )
	{
		final Intent loadIntent = new Intent( "com.melsatec.radio.Radio115593.PlaylistManager.action.LOAD", null,
			this, Radio115593_PlaylistManager.class );
		loadIntent.putExtra( "com.melsatec.radio.PlaylistManager.extra.FILENAME", "Radio115593_playlist.json" );
		loadIntent.putExtra( "com.melsatec.radio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis );
		startService( loadIntent );
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, so the list keeps
	 * one adapter for the activity's life.
	 */
	void updateListAdapter( final ListView listView )
	{
		if ( listView == null )
			return;

		if ( getListAdapter() == null )
			setListAdapter( new PlaylistAdapter( this, playlist, R.layout.audio_list_row_radio115593 ) );
		else
		{
			final PlaylistAdapter adapter = ( PlaylistAdapter ) getListAdapter();
			if ( adapter != null )
				adapter.setPlaylist( playlist );
		}

		// Restore the saved list position.
		final SharedPreferences preferences = getPreferences( MODE_PRIVATE );
		if ( preferences != null )
		{
			// Reads the row and pixel offset written by savePlaybackPosition; with nothing saved
			// both are 0, which puts the list at its top.
			final int listIndex = preferences.getInt( "listIndex", 0 );
			final int listTop = preferences.getInt( "listTop", 0 );
			getListView().setSelectionFromTop( listIndex, listTop );
		}

		if ( pendingInitialScroll && playlist != null && audioService != null )
		{
			final boolean samePlaylist = playlist.matches( audioService.getPlaylist() );
			// Starts the first track when the service is stopped, or when it is paused on a
			// different playlist. && binds tighter than ||.
			if ( audioService.isStopped() || audioService.isPaused() && !samePlaylist )
				playTrack( 0 );
			// Cleared whatever the check found, so the automatic start runs at most once per
			// request.
			pendingInitialScroll = false;
		}
	}

	/**
	 * The mode goes to the activity's playlist, to the service's playlist if there is one, and to
	 * the shared preferences under "PLAYLIST_MODE"; commit writes synchronously.
	 */
	private void setPlaylistMode( final PlaylistMode mode, final String message )
	{
		if ( playlist != null )
			playlist.setPlaylistMode( mode );

		final Playlist servicePlaylist;
		if ( audioService != null )
			servicePlaylist = audioService.getPlaylist();
		else
			servicePlaylist = null;
		if ( servicePlaylist != null )
			servicePlaylist.setPlaylistMode( mode );

		final SharedPreferences preferences = getSharedPreferences( "com.melsatec.radio.AudioActivity", MODE_PRIVATE );
		if ( preferences != null )
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if ( editor != null )
			{
				editor.putString( "PLAYLIST_MODE", mode.name() );
				editor.commit();
			}
		}

		if ( message != null && message.length() > 0 )
			showToast( message );
	}

	/**
	 * Unlike the playlist mode, the repeat mode is set on the service itself, then on the
	 * activity's playlist, and stored under "REPEAT_MODE".
	 */
	private void setRepeatMode( final RepeatMode mode, final String message )
	{
		if ( audioService != null )
			audioService.setRepeatMode( mode );
		if ( playlist != null )
			playlist.setRepeatMode( mode );

		final SharedPreferences preferences = getSharedPreferences( "com.melsatec.radio.AudioActivity", MODE_PRIVATE );
		if ( preferences != null )
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if ( editor != null )
			{
				editor.putString( "REPEAT_MODE", mode.name() );
				editor.commit();
			}
		}

		if ( message != null && message.length() > 0 )
			showToast( message );
	}

	private void showToast( final String message )
	{
		if ( message != null && message.length() > 0 )
		{
			// Reuse a single toast so that messages replace each other.
			if ( toast == null )
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			if ( toast != null )
			{
				toast.setText( message );
				toast.show();
			}
		}
	}

	/**
	 * Pause shows only when the service plays and its playlist matches this one; while another
	 * playlist plays, Play stays visible here.
	 */
	void updatePlayPauseButtons( final boolean playing )
	{
		final boolean showPause = playing && isPlayingPlaylist();

		if ( playButton == null )
			playButton = ( ImageButton ) findViewById( R.id.play );
		if ( playButton != null )
			playButton.setVisibility( showPause ? View.GONE : View.VISIBLE );

		if ( pauseButton == null )
			pauseButton = ( ImageButton ) findViewById( R.id.pause );
		if ( pauseButton != null )
			pauseButton.setVisibility( showPause ? View.VISIBLE : View.GONE );
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the cache's
	 * path for that URI exists.
	 */
	boolean isCached( final String uri )
	{
		return audioCacheService != null && uri != null && uri.length() > 0 &&
			new File( audioCacheService.getFilePath( uri ) ).exists();
	}

	/**
	 * The index is stored in the playlist first, so the playlist handed to the service already
	 * points at the chosen track.
	 */
	void playTrack( final int index )
	{
		if ( playlist != null )
			playlist.setCurrentIndex( index );

		// Nothing is sent unless the adapter has an item at this index and the service is bound.
		if ( ( AudioItem ) getListAdapter().getItem( index ) != null && audioService != null )
		{
			audioService.setPlaylist( playlist );
			audioService.syncPlaylist();
			// The track index travels in the play intent's TRACK_INDEX extra, and the autoplay
			// setting is switched off before the play request is sent.
			audioService.setAutoPlay( false );

			final Intent playIntent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
			playIntent.putExtra( "com.melsatec.radio.extra.TRACK_INDEX", index );
			startService( playIntent );

			trackTitleView = null;
			if ( !serviceBound )
			{
				serviceBinding = true;
				// The play intent doubles as the bind intent, so the service is bound through the
				// same intent the play request used.
				bindService( playIntent, playerConnection, Context.BIND_AUTO_CREATE );
			}
			else
				updateProgressDisplay();
		}
	}

	/**
	 * Hands the given playlist to the player service, keeping the track
	 * the service is on selected in it.
	 */
	void syncServicePlaylist( final Playlist newPlaylist )
	{
		// With no service or no new playlist nothing changes; with no service playlist the new one
		// is handed over as it is.
		if ( audioService == null || newPlaylist == null )
			return;

		final Playlist currentPlaylist = audioService.getPlaylist();
		if ( currentPlaylist != null )
		{
			// When the service holds the activity's current playlist object, the index mapping is
			// skipped and only the player state is copied.
			if ( !currentPlaylist.isIdentical( playlist ) )
			{
				// A service playlist that does not match the new one is left in place, so another
				// playlist keeps playing untouched.
				if ( !currentPlaylist.matches( newPlaylist ) )
					return;

				// The service's index is kept if its own playlist still has the service's current
				// item there; otherwise the item is searched in the new playlist, first as an
				// object and then by URI. Example: item not found by indexOf but found by URI at 4
				// gives index 4.
				int index = currentPlaylist.getCurrentIndex();
				if ( index == -1 || !AudioItem.isSame( currentPlaylist.getItem( index ),
					audioService.getCurrentItem() ) )
				{
					final AudioItem currentItem = audioService.getCurrentItem();
					if ( currentItem != null )
					{
						index = newPlaylist.indexOf( currentItem );
						if ( index == -1 )
							index = newPlaylist.indexOfUri( currentItem.getUri() );
					}
					else
						index = -1;
				}

				// An index of -1 or one outside the new playlist leaves the new playlist's current
				// index as it was.
				if ( newPlaylist.isValidIndex( index ) )
					newPlaylist.setCurrentIndex( index );
			}
			newPlaylist.setPlayerState( audioService.getState() );
		}

		audioService.setPlaylist( newPlaylist );
		audioService.syncPlaylist();
	}

	void setTimeText( final String text )
	{
		if ( timeCurrentView == null )
			timeCurrentView = ( TextView ) findViewById( R.id.time_current );
		if ( timeCurrentView != null )
			timeCurrentView.setText( text );
	}

	/**
	 * Throws for any type other than the three RingtoneManager constants; setAsSound, its only
	 * caller, receives just those from the context menu.
	 */
	private String getSoundTypeName( final int soundType )
	{
		String name;
		switch ( soundType )
		{
			case RingtoneManager.TYPE_RINGTONE:
				name = getString( R.string.ringtone );
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString( R.string.notification_sound );
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString( R.string.alarm_sound );
				break;
			default:
				throw new IllegalArgumentException( "Invalid type: " + soundType );
		}
		return name;
	}

	void setTrackTitle( final String text )
	{
		// The text is stored even when the view is missing, so onSaveInstanceState can keep it and
		// the audio receiver can compare it with "no track".
		statusText = text;
		if ( trackTitleView == null )
			trackTitleView = ( TextView ) findViewById( R.id.track_title );
		if ( trackTitleView != null )
			trackTitleView.setText( text );
	}

	/**
	 * The new playlist carries no tracks of its own; the manager receives it through the static
	 * setCurrentPlaylist and the resource ids of the track arrays in the intent, and is asked to
	 * save after expanding.
	 */
	final void expandPlaylist()
	{
		final Intent expandIntent = new Intent( "com.melsatec.radio.Radio115593.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Radio115593_PlaylistManager.class );
		final Playlist newPlaylist = new PlaylistBuilder( this )
			.setAssetFolder( "Radio115593/radio_playlist_493574_503402_115593" )
			.setLoadMode( PlaylistLoadMode.AUTOMATIC )
			.setPlaylistMode( getPlaylistMode() )
			.setRepeatMode( RepeatMode.OFF )
			.setOwnerClassName( getClass().getName() )
			.build();

		if ( newPlaylist != null )
		{
			Radio115593_PlaylistManager.setCurrentPlaylist( newPlaylist );
			expandIntent.putExtra( "com.melsatec.radio.PlaylistManager.extra.FILES_RES_ID",
				R.array.Radio115593_track_files );
			expandIntent.putExtra( "com.melsatec.radio.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Radio115593_track_titles );
			expandIntent.putExtra( "com.melsatec.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio115593_track_descriptions );
			expandIntent.putExtra( "com.melsatec.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Radio115593_track_types );
			expandIntent.putExtra( "com.melsatec.radio.PlaylistManager.extra.FILENAME", "Radio115593_playlist.json" );
			expandIntent.putExtra( "com.melsatec.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );
			startService( expandIntent );
			// The spinner is hidden again by the PLAYLIST_EXPANDED broadcast, by an
			// ERROR_EXPANDING error, or in onStop.
			showRefreshProgress();
		}
		else
		{
			// When the builder returns nothing, the list is refreshed with whatever playlist is
			// already held.
			Toast.makeText( this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG ).show();
			updateListAdapter( getListView() );
		}
	}

	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		if ( mode == null )
		{
			if ( playlist != null )
				mode = playlist.getPlaylistMode();
			else if ( audioService != null )
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Saves the first visible row and the pixel offset of its top so updateListAdapter can restore
	 * them with setSelectionFromTop; an empty list gives row 0 and offset 0.
	 */
	private void savePlaybackPosition()
	{
		final int firstVisiblePosition = getListView().getFirstVisiblePosition();
		final View firstChild = getListView().getChildAt( 0 );
		final int top = firstChild == null ? 0 : firstChild.getTop();

		final SharedPreferences preferences = getPreferences( MODE_PRIVATE );
		if ( preferences != null )
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if ( editor != null )
			{
				editor.putInt( "listIndex", firstVisiblePosition );
				editor.putInt( "listTop", top );
				// The player state and current track are written only when a playlist exists.
				if ( playlist != null )
				{
					editor.putString( "playerState", playlist.getPlayerState().name() );
					editor.putInt( "currentTrack", playlist.getCurrentIndex() );
				}
				editor.commit();
			}
		}
	}

	/**
	 * Uses matches rather than identity, so a reloaded copy of the same playlist still counts as
	 * the one the service is playing.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null && playlist != null && playlist.matches( audioService.getPlaylist() );
	}

	void stopBlinking()
	{
		// The blink is stopped and the time shown only once the time view has been looked up.
		if ( seekTimer != null && timeCurrentView != null )
		{
			seekTimer.stop();
			timeCurrentView.setVisibility( View.VISIBLE );
		}
	}

	private boolean hasTelephony()
	{
		final TelephonyManager telephonyManager = ( TelephonyManager ) getSystemService( Context.TELEPHONY_SERVICE );
		// A missing telephony manager counts as having telephony; only a reported PHONE_TYPE_NONE
		// blocks ringtones.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, skipped when empty or equal to "no track", plus the
	 * item's URI when it shows one; otherwise the activity's current item; otherwise listening_to
	 * with the theme name.
	 */
	private Intent buildShareIntent()
	{
		String shareString = "";
		if ( audioService != null && audioService.hasCurrentTrack() )
		{
			final String nowPlaying = audioService.getNowPlayingText();
			if ( nowPlaying != null && nowPlaying.length() > 0 &&
				!nowPlaying.equals( getString( R.string.no_track ) ) )
				shareString = getString( R.string.listening_to, nowPlaying );

			final AudioItem nowPlayingItem = audioService.getCurrentItem();
			if ( nowPlayingItem != null && nowPlayingItem.showsUri() )
			{
				// Example: text "Jazz FM" and URI "u" give the listening_to text for "Jazz FM"
				// followed by " u"; with no text only "u" remains.
				if ( shareString.length() > 0 )
					shareString = shareString + " ";
				shareString = shareString + nowPlayingItem.getUri();
			}
		}
		else if ( playlist != null && playlist.getCurrentIndex() != -1 )
			shareString = describeNowPlaying( playlist.getCurrentItem() );

		final String shareText = shareString.length() == 0 ?
			getString( R.string.listening_to, ShareHelper.getThemeName( this, themeMode ) ) : shareString;

		final Intent shareIntent = new Intent( Intent.ACTION_SEND );
		shareIntent.setType( "text/plain" );
		shareIntent.putExtra( Intent.EXTRA_TEXT, shareText );
		return shareIntent;
	}

	/**
	 * Shows the indeterminate progress in the refresh action, or remembers
	 * to show it once the action exists.
	 */
	private void showRefreshProgress()
	{
		if ( refreshMenuItem != null )
		{
			refreshMenuItem.setActionView( R.layout.actionbar_indeterminate_progress );
			// Cleared because the spinner is now on screen and is no longer owed.
			progressVisible = false;
		}
		else
			progressVisible = true;
	}

	void resetSeekBar()
	{
		if ( seekBar == null )
			seekBar = ( SeekBar ) findViewById( R.id.seekbar );
		if ( seekBar != null )
			seekBar.setProgress( 0 );
		// The label is reset even when the seek bar is missing from the layout.
		setTimeText( "0:00" );
	}

	final void hideRefreshProgress()
	{
		if ( refreshMenuItem != null )
			refreshMenuItem.setActionView( null );
		// Cleared in both cases so onCreateOptionsMenu does not bring the spinner back.
		progressVisible = false;
	}

	final void updateProgressDisplay()
	{
		// Nothing updates unless the service plays this activity's playlist, so another playlist's
		// progress never appears here.
		if ( audioService != null && isPlayingPlaylist() )
		{
			if ( audioService.hasCurrentTrack() )
			{
				if ( trackTitleView == null )
					setTrackTitle( audioService.getNowPlayingText() );

				final int position = audioService.getPosition();
				// A position of -1 shows "0:00"; other values are formatted by
				// TextFormats.formatDuration.
				if ( position != -1 )
					setTimeText( TextFormats.formatDuration( position ) );
				else
					setTimeText( "0:00" );

				if ( audioService.isPlaying() && timeCurrentView != null )
				{
					// Removing before posting keeps at most one copy queued by this method,
					// however often it runs.
					timeCurrentView.removeCallbacks( progressUpdater );
					timeCurrentView.postDelayed( progressUpdater, 1000L );
				}
			}
			else
				setTimeText( "0:00" );

			// The buttons follow the service's isPlaying even when it has no current track.
			updatePlayPauseButtons( audioService.isPlaying() );
		}
	}

	final void savePlaylist()
	{
		final Intent saveIntent = new Intent( "com.melsatec.radio.Radio115593.PlaylistManager.action.SAVE", null,
			this, Radio115593_PlaylistManager.class );
		saveIntent.putExtra( "com.melsatec.radio.PlaylistManager.extra.FILENAME", "Radio115593_playlist.json" );
		// The manager's current playlist is set before the save starts, the same static handoff
		// that expandPlaylist uses.
		Radio115593_PlaylistManager.setCurrentPlaylist( playlist );
		startService( saveIntent );
	}

	void startBlinking()
	{
		if ( seekTimer != null )
			seekTimer.start();
	}

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onBackPressed()
	{
		// The helper runs before the default back handling finishes the activity.
		ActivityLifecycleHelper.onBackPressed( this );

		super.onBackPressed();
	}

    /**
     * Handles button clicks.
     *
     * @param view
     */
	@Override
	public void onClick( final View view )
	{
		// A null view is ignored; otherwise the view id picks the action.
		if ( view == null )
			return;

		final int viewId = view.getId();

		if ( viewId == R.id.play )
		{
			if ( audioService != null )
			{
				// Hands the activity's playlist to the service before the play request, so Play
				// always plays this list.
				audioService.setPlaylist( playlist );
				audioService.syncPlaylist();

				final Intent serviceIntent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
				// Plays the playlist's current index, or 0 without a playlist; the player type
				// value 3 is the same one onStart binds with.
				serviceIntent.putExtra( "com.melsatec.radio.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0 );
				serviceIntent.putExtra( "com.melsatec.radio.extra.PLAYER_TYPE", 3 );
				startService( serviceIntent );
			}
		}
		else if ( viewId == R.id.pause )
		{
			if ( audioService != null )
			{
				final Intent pauseIntent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
				startService( pauseIntent );
			}
		}
		else if ( viewId == R.id.stop )
		{
			if ( audioService != null )
			{
				final Intent stopIntent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
				startService( stopIntent );
			}
		}
		else if ( viewId == R.id.prev )
		{
			// When the service plays this playlist it moves to the previous track; otherwise only
			// the list's selection moves back and nothing plays.
			if ( isPlayingPlaylist() )
			{
				final Intent advanceIntent = new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() );
				startService( advanceIntent );
			}
			else
			{
				if ( playlist != null )
				{
					playlist.previous();

					final BaseAdapter adapter = ( BaseAdapter ) getListAdapter();
					if ( adapter != null )
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
			}
		}
		else if ( viewId == R.id.next )
		{
			// Same split as Previous: the service advances when it plays this playlist, else only
			// the playlist's current index advances with reason MANUAL.
			if ( isPlayingPlaylist() )
			{
				final Intent advanceIntent = new Intent( audioService.getNextAction(), null, this, audioService.getClass() );
				startService( advanceIntent );
			}
			else
			{
				if ( playlist != null )
				{
					playlist.advance( AdvanceReason.MANUAL );

					final BaseAdapter adapter = ( BaseAdapter ) getListAdapter();
					if ( adapter != null )
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
			}
		}
		else if ( viewId == R.id.indicator_shuffle_box )
		{
			// Toggles shuffle on and off.
			if ( getPlaylistMode() == PlaylistMode.SEQUENTIAL )
			{
				// Any mode other than SEQUENTIAL counts as on, so the next click always ends in
				// SEQUENTIAL.
				setPlaylistMode( PlaylistMode.SHUFFLE, getString( R.string.audio_shuffle_is_on ) );
			}
			else
			{
				setPlaylistMode( PlaylistMode.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ) );
			}
		}
		else if ( viewId == R.id.indicator_repeat_box )
		{
			// Each click moves on to the mode after the current one.
			final RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
			// Example cycle: OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step showing its
			// toast.
			switch ( currentMode )
			{
				case OFF:
					setRepeatMode( RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
					break;

				case ONE_TRACK:
					setRepeatMode( RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
					break;

				case ALL_TRACKS:
					setRepeatMode( RepeatMode.OFF, getString( R.string.repeat_is_off ) );
					break;

				default:
					break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected( android.view.MenuItem item )
	{
		boolean handled = false;

		// The item id is the list position that onCreateContextMenu used, so adding trackOffset
		// gives the playlist index; -1 goes to the superclass.
		final int selectedIndex = item.getItemId();
		if ( selectedIndex != -1 )
		{
			// The group id chooses the action; groups 1 to 4 and 6 match the entries
			// onCreateContextMenu adds.
			final int index = trackOffset + selectedIndex;

			// Select the handler based on its group ID
			switch ( item.getGroupId() )
			{
				case 1:
					if ( ringtoneEnabled )
						setAsSound( index, RingtoneManager.TYPE_RINGTONE );
					break;
				case 2:
					if ( notificationSoundEnabled )
						setAsSound( index, RingtoneManager.TYPE_NOTIFICATION );
					break;
				case 3:
					if ( alarmSoundEnabled )
						setAsSound( index, RingtoneManager.TYPE_ALARM );
					break;
				case 4:
					if ( shareEnabled )
					{
						Intent shareIntent = null;
						if ( playlist != null )
						{
							final AudioItem audioItem = playlist.getItem( index );
							if ( audioItem != null )
							{
								String shareString = describeNowPlaying( audioItem );
								if ( shareString.length() == 0 )
									shareString = getString( R.string.listening_to,
										ShareHelper.getThemeName( this, themeMode ) );

								final Intent startIntent = new Intent( Intent.ACTION_SEND );
								startIntent.setType( "text/plain" );
								startIntent.putExtra( Intent.EXTRA_TEXT, shareString );
								shareIntent = startIntent;
							}
							else
								Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
						}
						else
							Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();

						if ( shareIntent != null )
							startActivity( shareIntent );
					}
					break;
				case 6:
					if ( playlist != null )
					{
						final AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null )
						{
							audioItem.getSourceType().isLive();
							// The item is stored for onPrepareDialog, which starts the info task
							// when dialog 3 appears, and for onSaveInstanceState.
							pendingTrackItem = audioItem;
							showDialog( 3 );
						}
					}
					break;
				// Both groups download a cacheable item that is not live; group 11 also plays it
				// once downloaded.
				case 11:
				case 12:
					if ( playlist != null )
					{
						final AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null && audioItem.isCacheable() && !audioItem.getSourceType().isLive() )
						{
							if ( audioCacheService != null )
								// Third argument is whether to play once downloaded.
								audioCacheService.download( audioItem.getUri(), false,
									item.getGroupId() == 11 );
							else
							{
								final Intent downloadIntent = new Intent( "com.melsatec.radio.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class );
								downloadIntent.putExtra( "com.melsatec.radio.extra.FROM_URI", audioItem.getUri() );
								downloadIntent.putExtra( "com.melsatec.radio.extra.AUTOPLAY",
									item.getGroupId() == 11 );
								startService( downloadIntent );
							}
						}
					}
					break;

				// Cancelling needs the bound cache service; there is no intent fallback here.
				case 13:
					if ( playlist != null && audioCacheService != null )
					{
						final AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null )
							audioCacheService.cancelDownload( audioItem.getUri() );
					}
					break;
				case 14:
				case 15:
					playTrack( index );
					break;
				case 16:
					// Pause only if the selected track is the one being played.
					if ( audioService != null && playlist != null && playlist.matches( audioService.getPlaylist() ) &&
						playlist.isCurrentIndex( index ) )
					{
						audioService.syncPlaylist();
						audioService.setAutoPlay( false );
						final Intent pauseIntent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
						startService( pauseIntent );
					}
					break;
				case 17:
					// Stop only if the selected track is the one being played.
					if ( audioService != null && playlist != null && playlist.matches( audioService.getPlaylist() ) &&
						playlist.isCurrentIndex( index ) )
					{
						audioService.syncPlaylist();
						audioService.setAutoPlay( false );
						final Intent stopIntent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
						startService( stopIntent );
					}
					break;
				// When the item is the service's current track its position is reset as well;
				// otherwise only the cached progress is set to 0, and that needs the cache
				// service.
				case 18:
					// Reset the progress for the selected item.
					if ( audioService != null && playlist != null )
					{
						boolean needUpdate;

						if ( playlist.matches( audioService.getPlaylist() ) && playlist.isCurrentIndex( index ) )
						{
							audioService.syncPlaylist();
							audioService.setAutoPlay( false );
							audioService.resetPosition();
							if ( audioCacheService != null )
								audioCacheService.setProgress( playlist.getUri( index ), 0 );

							needUpdate = true;
						}
						else if ( audioCacheService != null )
						{
							audioCacheService.setProgress( playlist.getUri( index ), 0 );

							needUpdate = true;
						}
						else
							needUpdate = false;

						// Redraws the rows only when some progress was reset.
						if ( needUpdate )
						{
							final BaseAdapter adapter = ( BaseAdapter ) getListAdapter();
							if ( adapter != null )
								adapter.notifyDataSetChanged();
						}
					}
					break;

				case 19:
					if ( playlist != null )
					{
						final AudioItem audioItem = playlist.getItem( index );
						if ( audioItem != null )
						{
							if ( audioCacheService != null )
								audioCacheService.deleteCache( audioItem.getUri() );
							else
							{
								// Ask the cache service to remove the cached copy.
								final Intent deleteIntent = new Intent( "com.melsatec.radio.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class );
								deleteIntent.putExtra( "com.melsatec.radio.extra.FROM_URI", audioItem.getUri() );
								startService( deleteIntent );
							}
						}
					}
					break;

				default:
					// Returns the superclass's result at once, bypassing handled.
					return super.onContextItemSelected( item );
			}

			handled = true;
		}
		else
			handled = super.onContextItemSelected( item );

		return handled;
	}

	/**
	 * The layout is set first, because the controls stub, the buttons and the list view are all
	 * looked up from it.
	 */
	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.audio_list );

		final ViewStub viewStub = ( ViewStub ) findViewById( R.id.music_controls );
		if ( viewStub != null )
		{
			viewStub.setLayoutResource( R.layout.radio_controls );
			// NO_ID keeps the id the inflated layout already has rather than replacing it.
			viewStub.setInflatedId( View.NO_ID );
			final View inflatedView = viewStub.inflate();
			if ( inflatedView == null )
				viewStub.setVisibility( View.GONE );
			else
			{
				final TextView trackTitle = ( TextView )
					inflatedView.findViewById( R.id.track_title );
				if ( trackTitle != null )
				{
					// When parsing fails the title keeps the color from its layout.
					try
					{
						trackTitle.setTextColor( ColorParser.parseColor( "#bebebe" ) );
					}
					catch ( IllegalArgumentException e ) {}
				}
			}
		}

		if ( playButton == null )
			playButton = ( ImageButton ) findViewById( R.id.play );
		if ( playButton != null )
			playButton.setOnClickListener( this );

		if ( pauseButton == null )
			pauseButton = ( ImageButton ) findViewById( R.id.pause );
		if ( pauseButton != null )
			pauseButton.setOnClickListener( this );

		if ( stopButton == null )
			stopButton = ( ImageButton ) findViewById( R.id.stop );
		if ( stopButton != null )
			stopButton.setOnClickListener( this );

		// -1 marks the theme mode as not set yet, so it is read from ShareHelper only once.
		if ( themeMode == -1 )
			themeMode = ShareHelper.getThemeId( this );

		final ActionBar actionBar = getSupportActionBar();
		if ( actionBar != null )
		{
			ShareHelper.setupActionBar( actionBar, false,
				themeResolver.resolveTheme( this, "classic" ) );
			ShareHelper.applyTheme( this, actionBar, themeMode );
		}

		final ListView list = getListView();
		registerForContextMenu( list );

		backgroundImage = ( ImageView ) findViewById( R.id.background_image );
		if ( backgroundImage != null )
		{
			BitmapLoader.loadScaledBitmap( backgroundImage, getResources(),
				R.drawable.radio115593_background_image );
		}

		final View frostingView = findViewById( R.id.background_frosting );
		// ARGB value: alpha 0x7F, about half opaque, over grey 0x333333.
		if ( frostingView != null )
			frostingView.setBackgroundColor( 0x7F333333 );

		boolean backgroundThreadStarted = false;
		// Restores track-info, title and refresh state written by onSaveInstanceState under the
		// same keys.
		if ( savedInstanceState != null )
		{
			// Restore whether or not we're displaying track info.
			showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );

			// If we're getting track info, start the background task again.
			pendingTrackItem = savedInstanceState.getParcelable( "GettingTrackInfo" );
			// A restored pending item means a track-info request was in progress when the activity
			// was destroyed.
			backgroundThreadStarted = pendingTrackItem != null;

			// Restore the state of the Track Information dialog.
			trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
			trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
			trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
			trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
			trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
			trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
			trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );

			statusText = savedInstanceState.getString( "StatusText" );
			if ( statusText != null )
				setTrackTitle( statusText );
			progressVisible = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
			needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
			playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
		}

		pendingInitialScroll = false;

		// When the manager is idle, the playlist is loaded or built now; when it is already
		// loading or expanding, its broadcast will deliver the playlist.
		if ( !Radio115593_PlaylistManager.isLoadingOrExpanding( this ) )
		{
			playlistExpandable =
				Playlist.isExpandable( this,
					R.array.Radio115593_track_types, R.array.Radio115593_track_files );

			if ( playlistExpandable )
			{
				// Load it; a cached copy up to one day old is accepted
				// unless track information is being restored.
				needRefreshAction = true;
				// 86400000 ms is 24 × 60 × 60 × 1000, one day.
				loadPlaylist( ( showingTrackInfo || backgroundThreadStarted ) ? 0L : 86400000L );
			}
			else
			{
				// It's a static playlist.
				playlist = new PlaylistBuilder( this )
					.setAssetFolder( "Radio115593/radio_playlist_493574_503402_115593" )
					.setTrackArrays( this, R.array.Radio115593_track_files,
						R.array.Radio115593_track_titles,
						R.array.Radio115593_track_descriptions,
						R.array.Radio115593_track_types )
					.setLoadMode( PlaylistLoadMode.AUTOMATIC )
					.setPlaylistMode( getPlaylistMode() )
					.setRepeatMode( RepeatMode.OFF )
					.setOwnerClassName( getClass().getName() )
					.build();

				updateListAdapter( list );
			}
		}
		else
		{
			// Without saved state the flags are computed here; with saved state they were restored
			// above.
			if ( savedInstanceState == null )
				needRefreshAction = playlistExpandable = Playlist.isExpandable( this,
					R.array.Radio115593_track_types, R.array.Radio115593_track_files );

			if ( Radio115593_PlaylistManager.isExpanding( this ) )
			{
				// Just turn on the indeterminate progress bar.
				showRefreshProgress();
			}
		}

		// Volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream( AudioManager.STREAM_MUSIC );

        ActivityLifecycleHelper.onCreate( this );

	    ActivityBootstrap.init( this );

		final WindowManager wm = ( WindowManager ) getSystemService( Context.WINDOW_SERVICE );
		final Display display = wm.getDefaultDisplay();
		if ( display != null )
			displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu( final ContextMenu menu, final View v,
		final ContextMenu.ContextMenuInfo menuInfo )
	{
		super.onCreateContextMenu( menu, v, menuInfo);
		// The menu item id is the list position, which onContextItemSelected turns back into a
		// playlist index.
		final AdapterView.AdapterContextMenuInfo info = ( AdapterView.AdapterContextMenuInfo ) menuInfo;
		final int selectedIndex = info.position + trackOffset;

		if ( playlist != null && playlist.isValidIndex( selectedIndex ) )
		{
			final AudioItem audioItem = playlist.getItem( selectedIndex );
			if ( audioItem != null )
			{
				menu.setHeaderTitle( audioItem.getTitle() );
				// Track info is offered only for an item that exists; the ringtone entry also
				// needs telephony.
				menu.add( 6, info.position, ContextMenu.NONE, R.string.audio_context_menu_track_info );
			}
			else
				menu.setHeaderTitle( R.string.audio_context_menu_title );

			if ( ringtoneEnabled && hasTelephony() )
				menu.add( 1, info.position, ContextMenu.NONE, R.string.audio_context_menu_ringtone );
			if ( notificationSoundEnabled )
			{
				menu.add( 2, info.position, ContextMenu.NONE,
					R.string.audio_context_menu_notification_sound );
			}
			if ( alarmSoundEnabled )
			{
				menu.add( 3, info.position, ContextMenu.NONE,
					R.string.audio_context_menu_alarm_sound );
			}

			if ( shareEnabled )
				menu.add( 4, info.position, ContextMenu.NONE,
					R.string.audio_context_menu_share );
		}
	}

	@Override
	protected Dialog onCreateDialog( final int id )
	{
		// Dialog ids: 0 is About, 2 shows track information, 3 is the progress shown while it
		// loads; others go to the superclass.
		Dialog dialog;

		switch ( id )
		{
			case 0:
				dialog = DialogFactory.createAboutDialog( this );
				break;

			case 2:
				// Track information dialog.
				trackInfoView = LayoutInflater.from( this ).inflate(
					R.layout.audio_track_info, null );

				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				dialog = new AlertDialog.Builder( this )
					.setTitle( R.string.track_info_dialog_title )
					.setView( trackInfoView )
					.setPositiveButton( android.R.string.ok,
						new ClickFlagResetListenerAlt( this ) )
					.setOnCancelListener(
						new CancelFlagResetListenerAlt( this ) )
					.create();
				break;
			case 3:
				// Progress shown while the track information is loaded.
				final ProgressDialog progressDialog = new ProgressDialog( this );
				dialog = progressDialog;
				progressDialog.setMessage( getString( R.string.getting_track_info ) );
				progressDialog.setIndeterminate( true );
				// When the user cancels this, cancel the track information task.
				progressDialog.setOnCancelListener( new TaskCancelListenerAlt( this ) );
				break;
			default:
				dialog = super.onCreateDialog( id );
				break;
		}

		// Return the dialog.
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu( final Menu menu )
	{
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate( R.menu.radio_list_options_menu, menu );

		// With no share action, the share item is removed rather than left without an intent.
		if ( shareAvailable )
		{
			// Sets a share intent in the provider.
			final MenuItem shareItem = menu.findItem( R.id.share );
			if ( shareItem != null )
			{
				final ShareActionProvider actionProvider = ( ShareActionProvider )
					shareItem.getActionProvider();
				if ( actionProvider != null )
				{
					actionProvider.setShareHistoryFileName(
						"share_history.xml" );
					actionProvider.setShareIntent(
						buildShareIntent() );
				}
			}
		}
		else
			menu.removeItem( R.id.share );

		// The default menu is inflated after the radio menu, so its items follow.
		inflater.inflate( R.menu.default_options_menu, menu );

		// The refresh action shows progress while the playlist is expanded.
		if ( needRefreshAction )
		{
			refreshMenuItem = menu.findItem( R.id.refresh );
			// Shows the spinner that was requested before the refresh item existed.
			if ( progressVisible )
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem( R.id.refresh );
		}

		return super.onCreateOptionsMenu( menu );
	}

	@Override
	protected void onDestroy()
	{
		ActivityLifecycleHelper.onDestroy( this );

		super.onDestroy();

		// Taken before the field is cleared below.
		final AudioService controller = audioService;

		// If we have an active task, cancel it.
		if ( currentTask != null )
		{
			// Cancelling with true allows the running task's thread to be interrupted.
			currentTask.cancel( true );
			currentTask = null;
		}

		pendingTrackItem = null;
		audioService = null;

		if ( backgroundImage != null )
		{
			// Drops both drawables so the loaded background bitmap is no longer held by the view.
			backgroundImage.setImageDrawable( null );
			backgroundImage.setBackgroundDrawable( null );
			backgroundImage = null;
		}
	}

	/**
	 * Handles clicks on individual list items.
	 *
	 * @param l
	 * @param v
	 * @param position
	 * @param id
	 */
	@Override
	protected void onListItemClick( final ListView l, final View v,
		final int position, final long id )
	{
		final int index = trackOffset + position;
		// Any non-negative index is passed on; playTrack checks it further.
		if ( index >= 0 )
			playTrack( index );

		super.onListItemClick( l, v, position, id );
	}

	/**
	 * Handles selection of options menu items.
	 *
	 * @param item
	 * @return
	 */
	@Override
	public boolean onOptionsItemSelected( final MenuItem item )
	{
		boolean handled = false;
		final int itemId = item.getItemId();

		if ( itemId == R.id.stop )
		{
			if ( audioService != null )
			{
				final Intent stopIntent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
				startService( stopIntent );
			}

			handled = true;
		}
		else if ( itemId == R.id.refresh )
		{
			// User wants to get the latest from the data source.
			savePlaybackPosition();
			expandPlaylist();

			handled = true;
		}
		else if ( itemId == R.id.share )
		{
			startActivity( buildShareIntent() );
			handled = true;
		}
		else if ( itemId == R.id.shuffle_mode_on )
			setPlaylistMode( PlaylistMode.SHUFFLE, null );
		else if ( itemId == R.id.shuffle_mode_off )
			setPlaylistMode( PlaylistMode.SEQUENTIAL, null );
		else if ( itemId == R.id.repeat_mode_off )
		{
			if ( playlist != null )
			{
				setRepeatMode( RepeatMode.OFF, null );
				handled = true;
			}
		}
		else if ( itemId == R.id.repeat_mode_single )
		{
			if ( playlist != null )
			{
				setRepeatMode( RepeatMode.ONE_TRACK, null );
				handled = true;
			}
		}
		else if ( itemId == R.id.repeat_mode_all )
		{
			if ( playlist != null )
			{
				setRepeatMode( RepeatMode.ALL_TRACKS, null );
				handled = true;
			}
		}
		else if ( itemId == R.id.goto_current_track )
		{
			// Selects the row that plays, else shows "no current track".
			boolean selected = false;
			if ( playlist != null )
			{
				final AudioService controller = audioService;
				// The current index must be at least trackOffset, so the list position set below
				// is never negative.
				if ( isPlayingPlaylist() && controller.getPlaylist().getCurrentIndex() >= trackOffset )
				{
					getListView().setSelection( controller.getPlaylist().getCurrentIndex() - trackOffset );
					selected = true;
				}
			}

			if ( !selected )
				Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
			handled = true;
		}

		// Items not handled here go to ShareHelper and then to the superclass; the shuffle entries
		// leave handled false and so are passed on too.
		return handled ? true : ( ShareHelper.handleMenuItem( this, item ) ? true : super.onOptionsItemSelected( item ) );
	}

	@Override
	protected void onPause()
	{
		ActivityLifecycleHelper.onPause( this );

		super.onPause();

		// Save the list position so it can be restored later.
		savePlaybackPosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog( final int id, final Dialog dialog )
	{
		super.onPrepareDialog( id, dialog );

		// Fill in the track information dialog.
		if ( id == 2 )
		{
			// Title/heading
			if ( showingTrackInfo && trackInfoView != null )
			{
				TextView titleView = ( TextView ) trackInfoView
					.findViewById( R.id.title_text );
				if ( titleView != null )
				{
					if ( trackInfoTitle != null &&
						trackInfoTitle.length() > 0 )
						titleView.setText( trackInfoTitle );
					else
						titleView.setText( getString( R.string.track_has_no_title ) );
				}

				// Artist
				View artistHeadingView = trackInfoView
					.findViewById( R.id.artist_heading );
				View artistLineView = trackInfoView
					.findViewById( R.id.artist_line );
				TextView artistTextView = ( TextView )
					trackInfoView.findViewById( R.id.artist_text );
				if ( trackInfoArtist != null &&
					trackInfoArtist.length() > 0 )
				{
					if ( artistHeadingView != null )
						artistHeadingView.setVisibility( View.VISIBLE );
					if ( artistLineView != null )
						artistLineView.setVisibility( View.VISIBLE );

					if ( artistTextView != null )
					{
						artistTextView.setText( trackInfoArtist );
						artistTextView.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( artistHeadingView != null )
						artistHeadingView.setVisibility( View.GONE );
					if ( artistLineView != null )
						artistLineView.setVisibility( View.GONE );

					if ( artistTextView != null )
						artistTextView.setVisibility( View.GONE );
				}

				// Album
				View albumHeadingView = trackInfoView
					.findViewById( R.id.album_heading );
				View albumLineView = trackInfoView
					.findViewById( R.id.album_line );
				TextView albumTextView = ( TextView )
					trackInfoView.findViewById( R.id.album_text );
				if ( trackInfoAlbum != null &&
					trackInfoAlbum.length() > 0 )
				{
					if ( albumHeadingView != null )
						albumHeadingView.setVisibility( View.VISIBLE );
					if ( albumLineView != null )
						albumLineView.setVisibility( View.VISIBLE );

					if ( albumTextView != null )
					{
						albumTextView.setText( trackInfoAlbum );
						albumTextView.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( albumHeadingView != null )
						albumHeadingView.setVisibility( View.GONE );
					if ( albumLineView != null )
						albumLineView.setVisibility( View.GONE );

					if ( albumTextView != null )
						albumTextView.setVisibility( View.GONE );
				}

				// Year
				View yearHeadingView = trackInfoView
					.findViewById( R.id.year_heading );
				View yearLineView = trackInfoView
					.findViewById( R.id.year_line );
				TextView yearTextView = ( TextView )
					trackInfoView.findViewById( R.id.year_text );
				if ( trackInfoYear != null &&
					trackInfoYear.length() > 0 )
				{
					if ( yearHeadingView != null )
						yearHeadingView.setVisibility( View.VISIBLE );
					if ( yearLineView != null )
						yearLineView.setVisibility( View.VISIBLE );

					if ( yearTextView != null )
					{
						yearTextView.setText( trackInfoYear );
						yearTextView.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( yearHeadingView != null )
						yearHeadingView.setVisibility( View.GONE );
					if ( yearLineView != null )
						yearLineView.setVisibility( View.GONE );

					if ( yearTextView != null )
						yearTextView.setVisibility( View.GONE );
				}

				// Shoutcast
				View shoutcastHeadingView = trackInfoView
					.findViewById( R.id.shoutcast_heading );
				View shoutcastLineView = trackInfoView
					.findViewById( R.id.shoutcast_line );
				TextView shoutcastTextView = ( TextView )
					trackInfoView.findViewById( R.id.shoutcast_text );
				if ( trackInfoShoutcast != null &&
					trackInfoShoutcast.length() > 0 )
				{
					if ( shoutcastHeadingView != null )
						shoutcastHeadingView.setVisibility( View.VISIBLE );
					if ( shoutcastLineView != null )
						shoutcastLineView.setVisibility( View.VISIBLE );

					if ( shoutcastTextView != null )
					{
						shoutcastTextView.setText( trackInfoShoutcast );
						shoutcastTextView.setVisibility( View.VISIBLE );
					}
				}
				else
				{
					if ( shoutcastHeadingView != null )
						shoutcastHeadingView.setVisibility( View.GONE );
					if ( shoutcastLineView != null )
						shoutcastLineView.setVisibility( View.GONE );

					if ( shoutcastTextView != null )
						shoutcastTextView.setVisibility( View.GONE );
				}

				// Description
				View descriptionHeadingView = trackInfoView
					.findViewById( R.id.description_heading );
				View descriptionLineView = trackInfoView
					.findViewById( R.id.description_line );
				TextView descriptionTextView = ( TextView )
					trackInfoView.findViewById( R.id.description_text ); 
				if ( trackInfoDescription != null &&
					trackInfoDescription.length() > 0 )
				{
					if ( descriptionHeadingView != null )
						descriptionHeadingView.setVisibility( View.VISIBLE );
					if ( descriptionLineView != null )
						descriptionLineView.setVisibility( View.VISIBLE );

					if ( descriptionTextView != null )
					{
						descriptionTextView.setText( trackInfoDescription );
						descriptionTextView.setVisibility( View.VISIBLE );

						// Scroll to the saved position.
						final ScrollView scrollView = ( ScrollView )
							trackInfoView.findViewById( R.id.scrollview );
						if ( scrollView != null )
							scrollView.post( new ScrollToPositionRunnableAlt( this, scrollView ) );
					}
				}
				else
				{
					if ( descriptionHeadingView != null )
						descriptionHeadingView.setVisibility( View.GONE );
					if ( descriptionLineView != null )
						descriptionLineView.setVisibility( View.GONE );

					if ( descriptionTextView != null )
						descriptionTextView.setVisibility( View.GONE );
				}
			}
		}
		// Start loading the track information while the progress dialog shows.
		else if ( id == 3 )
		{
			// Chooses the loader: a live item goes to LiveInfoTask by URI, an asset to
			// AssetInfoTask by file descriptor, and anything else to RemoteInfoTask by URI.
			final AudioItem audioItem = pendingTrackItem;
			if ( audioItem != null )
			{
				if ( audioItem.getSourceType().isLive() )
				{
					pendingTrackItem = audioItem;
					final MetadataLoadCallback liveCallback = new MetadataLoadCallback( this, audioItem );
					final LiveInfoTask liveTask = new LiveInfoTask( liveCallback );
					currentTask = liveTask;
					liveTask.execute( audioItem.getUri() );
				}
				else
				{
					pendingTrackItem = audioItem;
					final InfoLoadCallback callback = new InfoLoadCallback( this, audioItem );
					if ( audioItem.isAsset() )
					{
						final AssetInfoTask assetTask = new AssetInfoTask( callback );
						currentTask = assetTask;
						try
						{
							String url = audioItem.getUri();
							final String audioFolder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "F" and URI "a.mp3" open the asset "F/a.mp3"; a null
							// or empty folder opens the URI as it is.
							if ( audioFolder != null && !"".equals( audioFolder ) )
								url = audioFolder + "/" + url;
							AssetFileDescriptor fileDescriptor = getAssets().openFd( url );
							assetTask.execute( fileDescriptor );
						}
						catch ( IOException e )
						{
							e.printStackTrace();
							// On a failed open the task and pending item are cleared, and the
							// dialog for the item is posted to the handler.
							currentTask = null;
							pendingTrackItem = null;
							if ( handler != null )
								handler.post( new ShowTrackDialogRunnable( this, audioItem ) );
						}
					}
					else
					{
						final RemoteInfoTask remoteTask = new RemoteInfoTask( callback );
						currentTask = remoteTask;
						remoteTask.execute( audioItem.getUri() );
					}
				}
			}
			else
			{
				// With no pending item, the error runnable is posted instead of starting a task.
				if ( handler != null )
					handler.post( new TrackInfoErrorRunnableAlt( this ) );
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu( final Menu menu )
	{
		return super.onPrepareOptionsMenu( menu );
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// A dynamic playlist is reloaded or expanded again on restart.
		if ( playlistExpandable )
		{
			ActivityLifecycleHelper.onRestart();

			// Only EXPANDED and SAVED statuses trigger work: the first expands again, the second
			// loads with a one-day maximum age.
			final PlaylistStatus status = Radio115593_PlaylistManager.getStatus( this );
			if ( status == PlaylistStatus.EXPANDED )
				expandPlaylist();
			else if ( status == PlaylistStatus.SAVED )
				loadPlaylist( 86400000L );
		}
	}

	@Override
	protected void onRestoreInstanceState( final Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );

		listState = savedInstanceState.getParcelable( "listState" );
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if ( listState != null )
		{
			// Applied after onResume has called super, then cleared so it runs once.
			getListView().onRestoreInstanceState( listState );
			listState = null;
		}

		ActivityLifecycleHelper.onResume( this );
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change; onPause clears it
		// again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState( final Bundle savedInstanceState )
	{
		super.onSaveInstanceState( savedInstanceState );

		/**
		 * Save the list state.
		 */
		listState = getListView().onSaveInstanceState();
		// The list state is saved under "listState" so onRestoreInstanceState can hand it back to
		// onResume.
		savedInstanceState.putParcelable( "listState", listState );

		// If we are getting track info, save the item so the task can be
		// started again.
		if ( pendingTrackItem != null )
			savedInstanceState.putParcelable( "GettingTrackInfo", pendingTrackItem );

		// Always save whether or not we're showing track information.
		savedInstanceState.putBoolean( "ShowingTrackInfo", showingTrackInfo );

		// If the user is viewing track information, store the scroll position.
		if ( showingTrackInfo && trackInfoView != null )
		{
			final View scrollView = trackInfoView.findViewById( R.id.scrollview );
			if ( scrollView != null )
			{
				// The scroll position is refreshed only while the track-info dialog is showing;
				// otherwise the last stored value is saved.
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt( "TrackInfoScrollY", trackInfoScrollY );
			}
		}
		savedInstanceState.putString( "TrackInfoTitle", trackInfoTitle );
		savedInstanceState.putString( "TrackInfoAlbum", trackInfoAlbum );
		savedInstanceState.putString( "TrackInfoArtist", trackInfoArtist );
		savedInstanceState.putString( "TrackInfoYear", trackInfoYear );
		savedInstanceState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
		savedInstanceState.putString( "TrackInfoDescription", trackInfoDescription );

		savedInstanceState.putBoolean( "StartProgressWhenActionReady", progressVisible );
		savedInstanceState.putBoolean( "NeedRefreshAction", needRefreshAction );
		savedInstanceState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
		savedInstanceState.putString( "StatusText", statusText );
	}

	@Override
	protected void onStart()
	{
		// Binds the player, registers three receivers and refreshes the display; onStop undoes
		// each step.
		super.onStart();

		ActivityLifecycleHelper.onStart( this );

		// Refresh the action bar colors each time the activity comes to the front.
		ShareHelper.refreshActionBar( getSupportActionBar(), themeMode );

		playerSourceType = PodcastPreferences.getPlaybackSource( this );

		// Bind the player service, if not bound or binding already.
		if ( !serviceBound && !serviceBinding )
		{
			serviceBinding = true;
			final Intent playerIntent = new Intent( "com.melsatec.radio.audio.action.START", null,
				this, AudioService.class );
			// Player type 3 is the same value the Play button sends.
			playerIntent.putExtra( "com.melsatec.radio.extra.PLAYER_TYPE", 3 );
			bindService( playerIntent, playerConnection, Context.BIND_AUTO_CREATE );
		}

		// Register the broadcast receivers, if we need them.
		if ( audioServiceReceiver == null )
		{
			final IntentFilter audioServiceFilter = new IntentFilter(
				"com.melsatec.radio.broadcast.STATE_CHANGED" );
			audioServiceFilter.addAction( "com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			audioServiceFilter.addAction( "com.melsatec.radio.broadcast.POSITION_CHANGED" );
			audioServiceFilter.addAction( "com.melsatec.radio.broadcast.TRACK_CHANGED" );
			audioServiceFilter.addAction( "com.melsatec.radio.broadcast.ERROR" );
			audioServiceFilter.addCategory( "android.intent.category.DEFAULT" );

			audioServiceReceiver = new AudioServiceReceiver( this );
			if ( audioServiceReceiver != null )
	            registerReceiver( audioServiceReceiver, audioServiceFilter );
		}

		if ( ringtoneReceiver == null )
		{
			final IntentFilter ringtoneFilter = new IntentFilter(
				"com.melsatec.radio.SetRingtoneService.RINGTONE_SET" );
			ringtoneFilter.addAction(
				"com.melsatec.radio.SetRingtoneService.ERROR" );
			ringtoneFilter.addCategory(
				"android.intent.category.DEFAULT" );

			ringtoneReceiver = new SetRingtoneReceiver( this );
			if ( ringtoneReceiver != null )
				 registerReceiver( ringtoneReceiver, ringtoneFilter );
		}

		if ( playlistReceiver == null )
		{
			final IntentFilter playlistFilter = new IntentFilter(
				"com.melsatec.radio.Radio115593.PlaylistManager.broadcast.PLAYLIST_LOADED" );
			playlistFilter.addAction(
				"com.melsatec.radio.Radio115593.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
			playlistFilter.addAction(
				"com.melsatec.radio.Radio115593.PlaylistManager.broadcast.PLAYLIST_SAVED" );
			playlistFilter.addAction(
				"com.melsatec.radio.Radio115593.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
			playlistFilter.addAction(
				"com.melsatec.radio.Radio115593.PlaylistManager.broadcast.ERROR" );
			playlistFilter.addCategory(
				"android.intent.category.DEFAULT" );

			playlistReceiver = new PlaylistManagerReceiver( this );
			if ( playlistReceiver != null )
				 registerReceiver( playlistReceiver, playlistFilter );
		}

		// Runs after the bind request, so the display updates only if the service was already
		// connected.
		updateProgressDisplay();
	}

	@Override
	protected void onStop()
	{
		// Stops periodic updates first, then saves, cancels the load, unbinds, unregisters the
		// receivers and drops cached views.
		super.onStop();
		// The position updates stop with the screen; onStart starts them again.
		if ( timeCurrentView != null )
			timeCurrentView.removeCallbacks( progressUpdater );

		// Saves only an expandable playlist and only while the manager is not already saving or
		// expanding it.
		if ( playlistExpandable && !Radio115593_PlaylistManager.isSavingOrExpanding( this ) )
			savePlaylist();

		if ( loadTask != null )
		{
			loadTask.cancel( true );
			loadTask = null;
		}

		// Un-bind the service.
		if ( serviceBound || serviceBinding )
		{
			// A bind still in progress is undone as well.
			unbindService( playerConnection );
	
			serviceBound = false;
			serviceBinding = false;
		}

		if ( audioServiceReceiver != null )
		{
			unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}
		if ( ringtoneReceiver != null )
		{
			unregisterReceiver( ringtoneReceiver );
			ringtoneReceiver = null;
		}
		if ( playlistReceiver != null )
		{
			unregisterReceiver( playlistReceiver );
			playlistReceiver = null;
		}

		// Forces the views to be looked up again after the next start; the audio receiver only
		// updates a non-null seek bar, and resetSeekBar is what looks it up again.
		trackTitleView = null;
		seekBar = null;

		// If we're in the refresh progress, cancel that as well.
		hideRefreshProgress();

		ActivityLifecycleHelper.onStop( this );
	}

	@Override
	protected void onUserLeaveHint()
	{
		final AudioService controller = audioService;
	}

	/**
	 * The item whose track information is being fetched; it is saved under "GettingTrackInfo" so
	 * onCreate can tell a request was running.
	 */
	AudioItem pendingTrackItem;
	/**
	 * When set, updateListAdapter may start the first track once both the playlist and the service
	 * exist, then clears it.
	 */
	boolean pendingInitialScroll;

	/**
	 * Saved on every onSaveInstanceState; together with a pending item it makes onCreate load the
	 * playlist with age 0.
	 */
	boolean showingTrackInfo;
	/**
	 * The running track-info task, which onDestroy cancels.
	 */
	TrackInfoTask currentTask;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;

	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The description's scroll offset, saved with the dialog state and restored in onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * The last title given to setTrackTitle, kept across recreation; the audio receiver compares
	 * it with "no track".
	 */
	String statusText;
}
