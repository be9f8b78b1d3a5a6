/*
 * A list activity that shows a radio playlist, drives playback through a bound AudioService and
 * keeps the list in step with a playlist manager service. onCreate builds the controls and either
 * builds the playlist from resource arrays or asks the manager to load or expand it. onStart binds
 * the service and registers three receivers, which update this activity's package-visible fields;
 * onStop undoes both and saves expandable lists. Playback commands go out as intents to the
 * service's class, using actions the service supplies. The local playlist, the service's playlist
 * and shared preferences are kept aligned for track, shuffle and repeat.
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
import android.widget.ListAdapter;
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

public class Radio115575 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Preference key for the first visible list row, written by saveListState and read back by
	 * refreshListAdapter to restore scrolling.
	 */
	private static final String SAVED_LIST_INDEX = "listIndex";

	/**
	 * Pixel offset of that row's top edge, used together with SAVED_LIST_INDEX in
	 * setSelectionFromTop.
	 */
	private static final String SAVED_LIST_TOP = "listTop";

	private static final String SAVED_PLAYER_STATE = "playerState";

	private static final String SAVED_CURRENT_TRACK = "currentTrack";

	/**
	 * Used as a Bundle key rather than a preference key: it holds the track title text across
	 * recreation.
	 */
	private static final String SAVED_STATUS_TEXT = "StatusText";

	private static boolean debugEnabled = true;

	private static ThemeHelper themeHelper = new ThemeHelper();

	private Radio115575$PlaylistManagerReceiver playlistManagerReceiver;

	private SecondCacheRefreshTask loadTask;

	private View trackInfoView;

	/**
	 * Scroll offset of the track info dialog's scroll view. onSaveInstanceState saves it only
	 * while that dialog is showing, and onCreate reads it back.
	 */
	int trackInfoScrollY;

	/**
	 * The track info fields are shown by onPrepareDialog for dialog 2. A null or empty value hides
	 * its heading, divider and text row.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Track whose info is being fetched for dialog 3. When it is present in saved state, onCreate
	 * loads an expandable playlist with a max age of 0 instead of one day.
	 */
	AudioItem gettingTrackInfoItem;

	/**
	 * The running info fetch; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;

	/**
	 * Set from Playlist.isExpandable. When true, the playlist goes through the manager: it is
	 * loaded at start, saved on stop, and reloaded or re-expanded on restart.
	 */
	private boolean playlistIsExpandable;

	/**
	 * When set, refreshListAdapter starts track 0 if the service is stopped, or paused on another
	 * list, and then clears the flag. onCreate always resets it to false.
	 */
	boolean scrollToCurrentPending;

	private boolean retainingInstance;

	/**
	 * List scroll state captured in onSaveInstanceState and applied once in onResume, then
	 * dropped.
	 */
	private Parcelable listState;

	/**
	 * The refresh action item. It is non-null only while needRefreshAction keeps it in the menu.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Remembers a request to show refresh progress made before the menu existed.
	 * onCreateOptionsMenu applies it once the refresh item is found.
	 */
	private boolean progressWhenActionReady;

	private boolean needRefreshAction;

	/**
	 * onPrepareDialog fills the track info dialog only while this is true.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to each list row to get a playlist index. Nothing in this class assigns it, so it
	 * stays 0 and rows equal playlist indexes.
	 */
	private int listOffset;

	/**
	 * The list shown here. isPlayingPlaylist compares it with the service's list to decide whether
	 * playback updates apply to this screen.
	 */
	Playlist playlist;

	CacheStore downloadTask;

	/**
	 * Views cached on first lookup. onStop clears seekBar and trackTitleView, so they are looked
	 * up again after a restart.
	 */
	SeekBar seekBar;

	/**
	 * Also hosts the posted positionUpdater callbacks, which are removed in onStop.
	 */
	TextView currentTimeView;

	private TextView trackTitleView;

	private ImageView backgroundImage;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * The last text passed to setTrackTitle, kept even without a title view and saved under
	 * SAVED_STATUS_TEXT.
	 */
	String statusText;

	/**
	 * The bound service, set to null in onDestroy. Uses either check it for null or follow a true
	 * isPlayingPlaylist, which requires it.
	 */
	AudioService audioService;

	private Radio115575$AudioServiceReceiver audioServiceReceiver;

	boolean audioReady;

	AudioCacheService audioCacheService;

	private Radio115575$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * -1 means not chosen yet; onCreate then fills it from ShareHelper.getThemeId.
	 */
	int themeIndex = -1;

	/**
	 * Re-read from the playback source preference on every onStart.
	 */
	PlayerType streamType = PlayerType.STREAM;

	/**
	 * A single Toast reused by showToast, so repeated mode taps replace the text instead of
	 * queueing new toasts.
	 */
	private Toast toast = null;

	/**
	 * serviceBound marks a finished bind. serviceBindRequested covers the gap after bindService,
	 * so onStart does not bind twice and onStop unbinds in either case.
	 */
	boolean serviceBound = false;

	private boolean serviceBindRequested = false;

	/**
	 * Feature switches for the context and options menus. With the share provider off,
	 * onCreateOptionsMenu removes the share item.
	 */
	private boolean ringtoneMenuEnabled = false;

	private boolean notificationMenuEnabled = false;

	private boolean alarmMenuEnabled = false;

	private boolean shareMenuEnabled = true;

	private boolean shareProviderEnabled = false;

	boolean blinkOn = false;

	/**
	 * Created with the activity on the main thread; it posts the track info fallback and error
	 * runnables.
	 */
	final private Handler handler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate; it stays -1 when no display is found.
	 */
	private int rotation = -1;

	private ServiceConnection serviceConnection = new RadioServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection2(this);

	/**
	 * Started when playback pauses and stopped on every other state change. Its runnable is given
	 * this activity.
	 */
	PositionTicker timeUpdater = new PositionTicker(new BlinkRunnable(this));

	/**
	 * Posted on currentTimeView one second after updateNowPlaying while playing, and removed in
	 * onStop.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons by view id. Play, pause and stop send intents to the
	 * service's own class with the action the service returns, and do nothing while no service is
	 * bound.
	 */
	@Override
	public void onClick(View v)
	{
	    if (null != v)
	    {
	        int id = v.getId();

	        if (id == R.id.play)
	        {
	            if (audioService != null)
	            {
	                // hand this playlist to the audio service and start playing it
	                audioService.setPlaylist(playlist);
	                audioService.syncPlaylist();

	                Class<?> svcCls = audioService.getClass();
	                String svcAction = audioService.getPlayAction();
	                Intent intent = new Intent(svcAction,null,Radio115575.this,svcCls);
	                // Without a playlist the track index falls back to 0. PLAYER_TYPE 3 is the
	                // same value onStart sends when binding.
	                intent.putExtra("com.melsatec.radio.extra.TRACK_INDEX",playlist != null ? playlist.getCurrentIndex() : 0);
	                intent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);
	                startService(intent);
	            }
	        }
	        else if (id == R.id.pause)
	        {
	            if (audioService != null)
	            {
	                Class<?> svcCls = audioService.getClass();
	                String svcAction = audioService.getPauseAction();
	                Intent intent = new Intent(svcAction,null,Radio115575.this,svcCls);
	                startService(intent);
	            }
	        }
	        else if (id == R.id.stop)
	        {
	            if (audioService != null)
	            {
	                Class<?> svcCls = audioService.getClass();
	                String svcAction = audioService.getStopAction();
	                Intent intent = new Intent(svcAction,null,Radio115575.this,svcCls);
	                startService(intent);
	            }
	        }
	        else if (id == R.id.prev)
		{
		    // When the service plays this playlist, the service moves to the previous track.
		    // Otherwise only the local current index moves and the list is redrawn, without
		    // starting playback.
		    if (isPlayingPlaylist())
		    {
			Class<?> svcCls = audioService.getClass();
			String svcAction = audioService.getPreviousAction();
			Intent intent = new Intent(svcAction,null,Radio115575.this,svcCls);
			startService(intent);
		    }
		    else
		    {
			if (playlist != null)
			{
			    playlist.previous();
			    BaseAdapter adapter = (BaseAdapter)getListAdapter();
			    if (adapter != null)
				adapter.notifyDataSetChanged();
			}
			else
			{
			    Toast.makeText(Radio115575.this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
			}
		    }
		}
		else if (id == R.id.next)
		{
		    if (isPlayingPlaylist())
		    {
			Class<?> svcCls = audioService.getClass();
			String svcAction = audioService.getNextAction();
			Intent intent = new Intent(svcAction, null, this, svcCls);
			startService(intent);
		    }
		    else
		    {
			if (playlist != null)
			{
			    playlist.advance(AdvanceReason.MANUAL);
			    BaseAdapter adapter = (BaseAdapter)getListAdapter();
			    if (adapter != null)
				adapter.notifyDataSetChanged();
			}
			else
			{
			    Toast.makeText(Radio115575.this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
			}
		    }
		}
		else if (id == R.id.indicator_shuffle_box)
		{
			// Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
			{
				this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
			}
			else
			{
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat_box)
		{
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist it
			// counts as OFF, so the first tap selects ONE_TRACK.
			switch (null != playlist ? playlist.getRepeatMode() : RepeatMode.OFF)
			{
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	    }
	}

	/**
	 * Handles context menu picks. The item id carries the list row and the group id selects the
	 * action, as added in onCreateContextMenu. Any known group returns true even when nothing
	 * could be done; unknown groups and item id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean processed = true;
		AudioItem track;

		int mediaStoreId = item.getItemId();
		if (mediaStoreId != -1)
		{
			// Row plus listOffset gives the playlist index; with listOffset 0, row 4 is track 4.
			int offset = mediaStoreId + listOffset;

			int groupId = item.getGroupId();
			switch (groupId)
			{
				// Groups 1 to 3 act only when their feature flag is on, matching the items
				// onCreateContextMenu added.
				case 1:
				{
					if (ringtoneMenuEnabled)
						this.setRingtone(offset, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case 2:
				{
					if (notificationMenuEnabled)
						this.setRingtone(offset, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case 3:
				{
					if (alarmMenuEnabled)
						this.setRingtone(offset, RingtoneManager.TYPE_ALARM);
					break;
				}
				case 4:
				{
					if (shareMenuEnabled)
					{
						Intent intent = null;
						if (null != playlist)
						{
							track = playlist.getItem(offset);
							if (null != track)
							{
								// create description
								String shareText = this.describeItem(track);

								// make sure we have a description
								if (0 == shareText.length())
									shareText = this.getString(R.string.listening_to, ShareHelper.getThemeName(this, this.themeIndex));

								// create intent
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else
							{
								Toast.makeText(Radio115575.this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(Radio115575.this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
						}
						if (null != intent)
							this.startActivity(intent);
					}
					break;
				}
				case 6:
				{
					if (playlist != null)
					{
						track = playlist.getItem(offset);
						if (track != null)
						{
							track.getSourceType().isLive();
							// Dialog 3 is the progress dialog. onPrepareDialog starts the info
							// fetch for gettingTrackInfoItem.
							gettingTrackInfoItem = track;
							this.showDialog(3);
						}
					}
					break;
				}
				// Groups 11 and 12 both download a cacheable, non-live track, and only 11 asks for
				// autoplay. Without a bound cache service, the same request is sent as an intent
				// to AudioCacheService.
				case 11:
				case 12:
				{
					if (null != playlist)
					{
						track = playlist.getItem(offset);
						if (null != track && track.isCacheable() && !track.getSourceType().isLive())
						{
							if (null != audioCacheService)
							{
								audioCacheService.download(track.getUri(), false, groupId == 11);
							}
							else
							{
								Intent intent = new Intent("com.melsatec.radio.AudioCache.action.DOWNLOAD", null, this
									.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.melsatec.radio.extra.FROM_URI", track.getUri());
								intent.putExtra("com.melsatec.radio.extra.AUTOPLAY", groupId == 11);
								this.startService(intent);
							}
						}
					}
					break;
				}
				case 13:
				{
					// Cancelling needs a bound cache service; unlike download and delete, there is
					// no intent fallback.
					if (null != playlist && null != audioCacheService)
					{
						track = playlist.getItem(offset);
						if (null != track)
						{
							audioCacheService.cancelDownload(track.getUri());
						}
					}
					break;
				}
				case 14:
				{
					// Groups 14 and 15 both start the chosen track.
					playTrack(offset);
					break;
				}
				case 15:
				{
					playTrack(offset);
					break;
				}
				case 16:
				{
					// Pause applies only when the service plays this playlist and the chosen row
					// is its current track.
					boolean ok = audioService != null && playlist != null;
					if (ok)
					{
						Playlist servicePlaylist = audioService.getPlaylist();
						if (playlist.matches(servicePlaylist))
							ok = playlist.isCurrentIndex(offset);
						else
							ok = false;
					}
					if (ok)
					{
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						Class<?> svcCls = audioService.getClass();
						String svcAction = audioService.getPauseAction();
						Intent intent = new Intent(svcAction,null,Radio115575.this,svcCls);
						startService(intent);
					}
					break;
				}
				case 17:
				{
					boolean ok = audioService != null && playlist != null;
					if (ok)
					{
						Playlist servicePlaylist = audioService.getPlaylist();
						if (playlist.matches(servicePlaylist))
							ok = playlist.isCurrentIndex(offset);
						else
							ok = false;
					}
					if (ok)
					{
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						Class<?> svcCls = audioService.getClass();
						String svcAction = audioService.getStopAction();
						Intent intent = new Intent(svcAction,null,Radio115575.this,svcCls);
						startService(intent);
					}
					break;
				}
				case 18:
				{
					// For the service's current track, both the service position and the stored
					// cache progress are reset. For any other track only the cache progress is
					// reset, which needs a bound cache service. The list is redrawn only when one
					// of the two resets ran.
					if (audioService != null && playlist != null)
					{
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean ok = playlist.matches(servicePlaylist) && playlist.isCurrentIndex(offset);
						if (ok)
						{
							audioService.syncPlaylist();
							audioService.setAutoPlay(false);
							audioService.resetPosition();
							// remove from cache db
							if (null != audioCacheService)
								audioCacheService.setProgress(playlist.getUri(offset), 0);
						}
						else if (null != audioCacheService)
						{
							audioCacheService.setProgress(playlist.getUri(offset), 0);
							ok = true;
						}
						if (ok)
						{
							BaseAdapter adapter2 = (BaseAdapter)getListAdapter();
							if (adapter2 != null)
								adapter2.notifyDataSetChanged();
						}
					}
					break;
				}
				case 19:
				{
					// Deletes the cached file for the track, through the bound cache service or
					// else by a DELETE intent.
					if (null != playlist)
					{
						track = playlist.getItem(offset);
						if (null != track)
						{
							if (null != audioCacheService)
							{
								audioCacheService.deleteCache(track.getUri());
							}
							else
							{
								Intent intent = new Intent("com.melsatec.radio.AudioCache.action.DELETE", null, this
									.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.melsatec.radio.extra.FROM_URI", track.getUri());
								this.startService(intent);
							}
						}
					}
					break;
				}
				default:
				{
					processed = super.onContextItemSelected(item);
				}
			}
		}
		else
			processed = super.onContextItemSelected(item);

		return processed;
	}

	/**
	 * Builds the screen, restores dialog and title state from a recreation, and sets up the
	 * playlist. Depending on the manager's state, the list is built at once, loaded from file, or
	 * left for a broadcast to deliver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.audio_list);

		// The controls are inflated into a stub; if inflation yields no view the stub is hidden
		// instead.
		ViewStub controlStub = (ViewStub) this.findViewById(R.id.music_controls);
		if (null != controlStub)
		{
			controlStub.setLayoutResource(R.layout.radio_controls);
			// The inflated controls keep the id from their own layout and
			// later findViewById calls for them still work.
			controlStub.setInflatedId(View.NO_ID);
			View inflatedTree = controlStub.inflate();
			if (null == inflatedTree)
				controlStub.setVisibility(View.GONE);
			else
			{
				TextView trackTitle = (TextView)inflatedTree.findViewById(R.id.track_title);
				if (null != trackTitle)
				{
					try
					{
						// A parse failure is caught, so the title keeps its layout color.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// keep the default text color
					}
				}
			}
		}

		// Each button is looked up only if not yet cached and gets this activity as its click
		// listener.
		if (playButton == null)
			playButton = (ImageButton)this.findViewById(R.id.play);
		if (null != playButton)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		if (null != pauseButton)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton)this.findViewById(R.id.stop);
		if (null != stopButton)
			stopButton.setOnClickListener(this);

		if (this.themeIndex == -1)
			this.themeIndex = ShareHelper.getThemeId(this);

		ActionBar actionBar = this.getSupportActionBar();
		if (null != actionBar)
		{
			ShareHelper.setupActionBar(actionBar, false, themeHelper.resolveTheme(this, "classic"));
			ShareHelper.applyTheme(this, actionBar, this.themeIndex);
		}

		ListView list = this.getListView();
		registerForContextMenu(list);

		backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if (null != backgroundImage)
			BitmapLoader.loadScaledBitmap(backgroundImage, this.getResources(), R.drawable.radio115575_background_image);
		View frosting = this.findViewById(R.id.background_frosting);
		// ARGB color with alpha 0x7f, about half opaque, drawn over the background image.
		if (null != frosting)
			frosting.setBackgroundColor(0x7f333333);

		// load saved state
		boolean reopenTrackInfo = false;
		// A saved gettingTrackInfoItem means dialog 3 was open. It also switches the playlist load
		// below to a max age of 0.
		if (savedInstanceState != null)
		{
			boolean showTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.showingTrackInfo = showTrackInfo;

			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackInfoItem != null)
				reopenTrackInfo = true;

			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			String text = savedInstanceState.getString(SAVED_STATUS_TEXT);
			this.statusText = text;
			if (text != null)
				this.setTrackTitle(text);

			this.progressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Load the playlist
		this.scrollToCurrentPending = false;
		// If the manager is not already busy, an expandable list is loaded from its saved file.
		// Otherwise the list is built directly from the resource arrays and shown at once. The
		// one-day limit is 24*60*60*1000 = 86,400,000 ms.
		if (!Radio115575_PlaylistManager.isLoadingOrExpanding(this))
		{
			// playlistIsExpandable is assigned inside the condition and also decides the branch.
			if (playlistIsExpandable = Playlist.isExpandable(this,R.array.Radio115575_track_types,R.array.Radio115575_track_files))
			{
				this.needRefreshAction = true;
				long maxAge = reopenTrackInfo || showingTrackInfo ? 0 : 24*60*60*1000;
				this.loadPlaylist(maxAge);
			}
			else
			{
				Playlist list2 = new PlaylistBuilder(this)
					.setAssetFolder("Radio115575/radio_playlist_493574_503402_115575")
					.setTrackArrays(this,
						R.array.Radio115575_track_files,
						R.array.Radio115575_track_titles,
						R.array.Radio115575_track_descriptions,
						R.array.Radio115575_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(this.getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClassName(this.getClass().getName())
					.build();
				this.playlist = list2;
				this.refreshListAdapter(list);
			}
		}
		else
		{
			// A load or expansion is already running, and its result will arrive through
			// playlistManagerReceiver. On a first launch the expandable flags are recomputed here,
			// since no saved state supplied them.
			if (savedInstanceState == null)
				playlistIsExpandable = this.needRefreshAction = Playlist.isExpandable(this,R.array.Radio115575_track_types,R.array.Radio115575_track_files);
			if (Radio115575_PlaylistManager.isExpanding(this))
				this.showRefreshProgress();
		}

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this);

		ActivityBootstrap.init(this);

		WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		if (d != null)
			this.rotation = d.getRotation();
	}

	/**
	 * Adds items whose id is the list row and whose group id picks the action in
	 * onContextItemSelected. Nothing is added for an invalid index. The track info item needs an
	 * existing item, and the ringtone item also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because only the list view is registered for context menus.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (ringtoneMenuEnabled && isCellularPhone())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationMenuEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmMenuEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareMenuEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog ids: 0 is About, 2 is track info and 3 is the fetch progress. Id 2 keeps the inflated
	 * view in trackInfoView for onPrepareDialog to fill.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;

			case 2:
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok,
						new DialogClickListener(this)
					);
				builder.setOnCancelListener(new DialogCancelListener(this));
				dialog = builder.create();
				break;
			}

			case 3:
			{
				ProgressDialog prog = new ProgressDialog(this);

				prog.setMessage(this.getString(R.string.getting_track_info));
				prog.setIndeterminate(true);
				prog.setOnCancelListener(new TrackLoadCancelListener(this));

				dialog = prog;
				break;
			}

			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// shareProviderEnabled is false, so the share item is always removed here.
		if (shareProviderEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (null != item)
			{
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				if (null != provider)
				{
					provider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					provider.setShareIntent(intent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		inflater.inflate(R.menu.default_options_menu, menu);

		// determine when the track lists are expandable
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A progress request made before this item existed is applied now.
			if (progressWhenActionReady)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info fetch, drops the service reference and releases the background
	 * image's drawables.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service;

		service = audioService;
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		if (null != backgroundImage)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Rows map to playlist indexes through listOffset; a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int offset = position + listOffset;
		if (offset >= 0)
			playTrack(offset);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed = false;

		int mediaStoreId = item.getItemId();
		switch (mediaStoreId)
		{
			case R.id.stop:
			{
				if (null != this.audioService)
				{
					Class<?> svcCls = this.audioService.getClass();
					String svcAction = this.audioService.getStopAction();
					Intent i = new Intent(svcAction, null, this, svcCls);
					this.startService(i);
				}
				processed = true;
				break;
			}
			case R.id.refresh:
			{
				this.saveListState();
				this.expandPlaylist();
				processed = true;
				break;
			}
			case R.id.share:
			{
				Intent intent = createShareIntent();
				this.startActivity(intent);
				processed = true;
				break;
			}
			// The shuffle choices leave processed false, so they also reach ShareHelper and the
			// superclass below.
			case R.id.shuffle_mode_on:
			{
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off:
			{
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			}
			// The repeat choices count as handled only when a playlist exists.
			case R.id.repeat_mode_off:
			{
				if (null != playlist)
				{
					this.setRepeatMode(RepeatMode.OFF, null);
					processed = true;
				}
				break;
			}
			case R.id.repeat_mode_single:
			{
				if (null != playlist)
				{
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					processed = true;
				}
				break;
			}
			case R.id.repeat_mode_all:
			{
				if (null != playlist)
				{
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					processed = true;
				}
				break;
			}
			case R.id.goto_current_track:
			{
				if (null != playlist)
				{
					AudioService service = this.audioService;
					// Scrolls to the service's current track when the service plays this list and
					// the index is not before listOffset. Otherwise a toast reports no current
					// track. Either way the item counts as handled.
					if (this.isPlayingPlaylist() && service.getPlaylist().getCurrentIndex() >= listOffset)
					{
						this.getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
						processed = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				processed = true;
				break;
			}
		}
		if (!processed)
		{
			// Unhandled items go to ShareHelper first and to the superclass only if ShareHelper
			// declines.
			if (ShareHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item))
				processed = true;
		}
		return processed;
	}

	/**
	 * Saves the scroll position each time the activity leaves the foreground and clears
	 * retainingInstance.
	 */
	@Override
	protected void onPause()
	{
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		this.saveListState();
		this.retainingInstance = false;
	}

	/**
	 * For dialog 2, fills the title, using track_has_no_title when it is empty, and each optional
	 * field only when it is non-empty. For dialog 3, starts the fetch whose listener fills those
	 * fields.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView view = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (view != null)
				{
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
						view.setText(trackInfoTitle);
					else
						view.setText(getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				view = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (view != null)
					{
						view.setText(this.trackInfoArtist);
						view.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				view = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (view != null)
					{
						view.setText(this.trackInfoAlbum);
						view.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				view = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (view != null)
					{
						view.setText(this.trackInfoYear);
						view.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (view != null)
					{
						view.setText(this.trackInfoShoutcast);
						view.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}

				View descHeading = trackInfoView.findViewById(R.id.description_heading);
				View descLine = trackInfoView.findViewById(R.id.description_line);
				view = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
				{
					if (descHeading != null)
						descHeading.setVisibility(View.VISIBLE);
					if (descLine != null)
						descLine.setVisibility(View.VISIBLE);
					if (view != null)
					{
						view.setText(this.trackInfoDescription);
						view.setVisibility(View.VISIBLE);

						// The scroll restore is posted so it runs after layout, when the scroll
						// view can actually move.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (null != scrollView)
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
					}
				}
				else
				{
					if (descHeading != null)
						descHeading.setVisibility(View.GONE);
					if (descLine != null)
						descLine.setVisibility(View.GONE);
					if (view != null)
						view.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			AudioItem track = this.gettingTrackInfoItem;
			if (null != track)
			{
				// Live streams use LiveInfoTask with a metadata listener. Other tracks use a track
				// info listener with either an asset or a remote task.
				if (track.getSourceType().isLive())
				{
					gettingTrackInfoItem = track;

					MetadataDialogListener listener = new MetadataDialogListener(this, track);

					LiveInfoTask task = new LiveInfoTask(listener);
					trackInfoTask = task;
					task.execute(track.getUri());

				}
				else
				{
					gettingTrackInfoItem = track;

					TrackInfoListener listener = new TrackInfoListener(this, track);

					if (track.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;
						try
						{
							// Asset paths are relative to the playlist folder: folder "music" and
							// uri "a.mp3" open "music/a.mp3".
							String path = track.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (null != folder && !"".equals(folder))
								path = folder + "/" + path;
							AssetFileDescriptor fd = this.getAssets().openFd(path);
							task.execute(fd);
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the fetch state is cleared and a
							// fallback runnable is posted for the track.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							if (handler != null)
								handler.post(new TrackInfoFallbackRunnable(this, track));
						}
					}
					else
					{
						RemoteInfoTask task = new RemoteInfoTask(listener);
						trackInfoTask = task;
						task.execute(track.getUri());
					}
				}
			}
			else
			{
				// With no track to fetch, an error runnable is posted instead.
				if (handler != null)
					handler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable lists, re-expands when the manager's status is EXPANDED and reloads the saved
	 * file with a one-day limit when it is SAVED; other statuses do nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistIsExpandable)
		{
			ActivityLifecycleHelper.onRestart();

			PlaylistStatus status = Radio115575_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				this.expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
			{
				this.loadPlaylist(24*60*60*1000);
			}
		}
	}

	/**
	 * Only stores the list state; onResume applies it after the list is ready.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		this.retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves list scroll, dialog and title state. The info dialog's scroll offset is written only
	 * while that dialog is showing and its scroll view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (gettingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (this.showingTrackInfo && null != trackInfoView)
		{
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (null != scroller)
			{
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString(SAVED_STATUS_TEXT, statusText);
	}

	/**
	 * Binds the service once per start, with PLAYER_TYPE 3 as in the play intent. Each receiver is
	 * created and registered only when onStop has cleared it, so repeated starts register each one
	 * once.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityLifecycleHelper.onStart(this);

		ShareHelper.refreshActionBar(this.getSupportActionBar(), this.themeIndex);

		streamType = PodcastPreferences.getPlaybackSource(this);

		if (!serviceBound && !serviceBindRequested)
		{
			serviceBindRequested = true;

			Class<?> svcCls = AudioService.class;

			Intent intent = new Intent("com.melsatec.radio.audio.action.START",null,Radio115575.this,svcCls);
			intent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);
			bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter r = new IntentFilter("com.melsatec.radio.broadcast.STATE_CHANGED");
			r.addAction("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			r.addAction("com.melsatec.radio.broadcast.POSITION_CHANGED");
			r.addAction("com.melsatec.radio.broadcast.TRACK_CHANGED");
			r.addAction("com.melsatec.radio.broadcast.ERROR");
			r.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio115575$AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver,r);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter r = new IntentFilter("com.melsatec.radio.SetRingtoneService.RINGTONE_SET");
			r.addAction("com.melsatec.radio.SetRingtoneService.ERROR");
			r.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio115575$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver,r);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter r = new IntentFilter("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.PLAYLIST_LOADED");
			r.addAction("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			r.addAction("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.PLAYLIST_SAVED");
			r.addAction("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			r.addAction("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.ERROR");
			r.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio115575$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver,r);
		}

		// Has an effect only once the service is bound and playing this list.
		this.updateNowPlaying();
	}

	/**
	 * Releases everything onStart set up: position callbacks, the load task, the service binding
	 * and all three receivers.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		// The position updates stop with the screen; onStart starts them again.
		if (currentTimeView != null)
			currentTimeView.removeCallbacks(positionUpdater);

		// Expandable lists are saved unless the manager is already saving or expanding.
		if (playlistIsExpandable)
		{
			if (!Radio115575_PlaylistManager.isSavingOrExpanding(this))
			{
				this.savePlaylist();
			}
		}

		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds whether the bind finished or was only requested, then clears both flags so
		// onStart binds again.
		if (serviceBound || serviceBindRequested)
		{
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so later lookups find the current views.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	/**
	 * Checks, in order: external storage mounted, playlist present, valid item, not a live stream,
	 * and a phone radio for the ringtone type. Each failure shows its own toast. On success,
	 * SetRingtoneService gets the item, the playlist folder and the type.
	 */
	private void setRingtone(int position, int type)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (null != playlist)
			{
				AudioItem item;
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				else
					item = null;
				if (null != item)
				{
					boolean isLive = item.getSourceType().isLive();
					if (isLive)
						Toast.makeText(Radio115575.this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					else
					{
						if (!isCellularPhone() && type == RingtoneManager.TYPE_RINGTONE)
							Toast.makeText(Radio115575.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						else
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.melsatec.radio.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.melsatec.radio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.melsatec.radio.SetRingtoneService.RINGTONE_TYPE", type);
							this.startService(intent);
						}
					}
				}
				else
					Toast.makeText(Radio115575.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(Radio115575.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(Radio115575.this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Records the text in statusText even when no title view exists, so it is still saved and
	 * restored.
	 */
	void setTrackTitle(String text)
	{
		this.statusText = text;

		TextView trackTitle = trackTitleView;
		if (trackTitle == null)
		{
			trackTitleView = trackTitle = (TextView)this.findViewById(R.id.track_title);
		}
		if (null != trackTitle)
			trackTitle.setText(text);
	}

	/**
	 * Accepts only the three RingtoneManager types used by the context menu; any other value
	 * throws.
	 */
	private String getRingtoneTypeName(int type)
	{
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				return this.getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return this.getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return this.getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Asks the manager to load the saved JSON file no older than maxAgeMillis. The result arrives
	 * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		String action = "com.melsatec.radio.Radio115575.PlaylistManager.action.LOAD";
		Intent intent = new Intent(action, null, this, Radio115575_PlaylistManager.class);
		intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", "Radio115575_playlist.json");
		intent.putExtra("com.melsatec.radio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		this.startService(intent);
	}

	/**
	 * Publishes a list built without track arrays as the manager's current playlist. It then sends
	 * the resource ids so the manager fills that list and saves it after expanding. Progress shows
	 * until PLAYLIST_EXPANDED or an ERROR arrives.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.melsatec.radio.Radio115575.PlaylistManager.action.EXPAND", null, this.getApplicationContext(),
			Radio115575_PlaylistManager.class);

		Playlist list = new PlaylistBuilder(Radio115575.this)
			.setAssetFolder("Radio115575/radio_playlist_493574_503402_115575")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(this.getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClassName(this.getClass().getName()).build();

		if (null != list)
		{
			Radio115575_PlaylistManager.setCurrentPlaylist(list);

			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILES_RES_ID",R.array.Radio115575_track_files);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.TITLES_RES_ID",R.array.Radio115575_track_titles);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",R.array.Radio115575_track_descriptions);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID",R.array.Radio115575_track_types);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME","Radio115575_playlist.json");
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING",true);
			startService(intent);

			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshListAdapter(getListView());
		}
	}

	/**
	 * Takes the mode from the local playlist, else from the service, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;
		if (null == mode)
		{
			if (null != playlist)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (null != audioService)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * While the menu item does not exist, the request is remembered in progressWhenActionReady.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenActionReady = false;
		}
		else
			progressWhenActionReady = true;
	}

	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressWhenActionReady = false;
	}

	/**
	 * Creates the adapter on first use, or points the existing one at playlist. It then restores
	 * the saved scroll position and, if requested, starts playback.
	 */
	void refreshListAdapter(ListView list)
	{
		if (list != null)
		{
			ListAdapter adapter;
			adapter = getListAdapter();
			if (null == adapter)
			{
				adapter = new PlaylistAdapter(Radio115575.this, playlist, R.layout.audio_list_row_radio115575);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter padapter = (PlaylistAdapter)adapter;
				if (null != padapter)
				{
					padapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int listIndex = prefs.getInt(SAVED_LIST_INDEX, 0);
				int listTop = prefs.getInt(SAVED_LIST_TOP, 0);
				ListView listView = this.getListView();
				listView.setSelectionFromTop(listIndex, listTop);
			}
			if (scrollToCurrentPending && null != playlist && null != audioService)
			{
				Playlist servicePlaylist = audioService.getPlaylist();

				boolean matches = playlist.matches(servicePlaylist);
				boolean playing = audioService.isStopped();
				// && binds tighter than ||: this means stopped, or paused on a different playlist.
				playing = playing || audioService.isPaused() && !matches;
				// Starts the first track when the condition above holds. The flag is cleared
				// either way, so each request runs at most once.
				if (playing)
					this.playTrack(0);
				scrollToCurrentPending = false;
			}
		}
	}

	// Carries the service's current position and state over to a freshly loaded playlist.
	void syncServicePlaylist(Playlist list)
	{
		// Does nothing without a service or list. A service playing an unrelated list keeps it.
		if (null != audioService && null != list)
		{
			Playlist existing = audioService.getPlaylist();
			if (existing != null)
			{
				// isIdentical compares with the activity's playlist field, not the list argument.
				// When the service already holds that list, only the player state is copied.
				boolean sameAs = existing.isIdentical(playlist);
				if (!sameAs)
				{
					if (!existing.matches(list))
						return;
					int index = existing.getCurrentIndex();
					// If the service's index is -1 or no longer points at its current item, that
					// item is searched in the new list with indexOf and then by URI. A station
					// moved from row 2 to row 5 is thus found at 5.
					if (index == -1 || !AudioItem.isSame(existing.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = list.indexOf(currentItem);
							if (index == -1)
							{
								String currentUrl = currentItem.getUri();
								index = list.indexOfUri(currentUrl);
							}
						}
						else
							index = -1;
					}
					// An index that was not found stays -1, and the list keeps its own current
					// index.
					if (list.isValidIndex(index))
						list.setCurrentIndex(index);
				}
				list.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no playlist yet, so the list is installed either
			// way.
			audioService.setPlaylist(list);
			audioService.syncPlaylist();
		}
	}

	/**
	 * True only when a cache service is bound, the URL is non-empty and the file path the service
	 * gives for it exists on disk.
	 */
	boolean isCached(String url)
	{
		return audioCacheService != null && url != null && url.length() > 0
			&& new File(audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * Sets the local current index. If the adapter has a row at position and the service is bound,
	 * it hands over the playlist and sends a play intent with TRACK_INDEX. The same intent binds
	 * the service when not yet bound; otherwise the display refreshes at once.
	 */
	void playTrack(int position)
	{
		if (null != playlist)
			playlist.setCurrentIndex(position);
		if (getListAdapter().getItem(position) != null && null != audioService)
		{
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.melsatec.radio.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing trackTitleView makes updateNowPlaying set the title from the service's
			// now-playing text.
			trackTitleView = null;
			if (!serviceBound)
			{
				serviceBindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else
				updateNowPlaying();
		}
	}

	/**
	 * Stores the first visible row and its top offset: row 12 scrolled 30 px up saves 12 and -30.
	 * refreshListAdapter restores both with setSelectionFromTop.
	 */
	private void saveListState()
	{
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = topView == null ? 0 : topView.getTop();

		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putInt(SAVED_LIST_INDEX, index);
				editor.putInt(SAVED_LIST_TOP, top);
				if (playlist != null)
				{
					editor.putString(SAVED_PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(SAVED_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Applies the mode to the local playlist and to the service's playlist, and stores it under
	 * PLAYLIST_MODE. A null or empty toastText shows nothing, which is what the menu choices pass.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText)
	{
		if (null != playlist)
			playlist.setPlaylistMode(mode);

		Playlist list = null;
		if (null != this.audioService)
			list = this.audioService.getPlaylist();
		if (null != list)
			list.setPlaylistMode(mode);

		SharedPreferences prefs = this.getSharedPreferences("com.melsatec.radio.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (null != toastText && 0 < toastText.length())
			this.showToast(toastText);

	}

	/**
	 * Sets the mode on the service and on the local playlist and stores it under REPEAT_MODE; a
	 * null or empty toastText shows nothing.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		if (null != this.audioService)
			this.audioService.setRepeatMode(mode);

		if (null != playlist)
			playlist.setRepeatMode(mode);

		SharedPreferences prefs = this.getSharedPreferences("com.melsatec.radio.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (null != toastText && 0 < toastText.length())
			this.showToast(toastText);

	}

	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Shows pause and hides play only when playing is true and the service plays this list; in
	 * every other case play is shown and pause is hidden.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		playing = playing && this.isPlayingPlaylist();
		ImageButton playButton2 = playButton;
		if (playButton2 == null)
		{
			playButton = playButton2 = (ImageButton)this.findViewById(R.id.play);
		}
		if (null != playButton2)
		{
			if (playing)
				playButton2.setVisibility(View.GONE);
			else
				playButton2.setVisibility(View.VISIBLE);
		}
		ImageButton pauseButton2 = pauseButton;
		if (pauseButton2 == null)
		{
			pauseButton = pauseButton2 = (ImageButton)this.findViewById(R.id.pause);
		}
		if (null != pauseButton2)
		{
			if (playing)
				pauseButton2.setVisibility(View.VISIBLE);
			else
				pauseButton2.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only when the service plays this list. The title is set only while no title view is
	 * cached. A position of -1, or no current track, shows 0:00.
	 */
	final void updateNowPlaying()
	{
		AudioService audioService2 = audioService;
		if (audioService2 != null && this.isPlayingPlaylist())
		{
			if (audioService2.hasCurrentTrack())
			{
				if (trackTitleView == null)
					this.setTrackTitle(audioService2.getNowPlayingText());

				int position = audioService2.getPosition();
				if (position != -1)
					this.setTimeText(TextFormats.formatDuration(position));
				else
					this.setTimeText("0:00");

				// Update seeker
				if (audioService2.isPlaying())
				{
					TextView currentTime = currentTimeView;
					if (null != currentTime)
					{
						// Removing before posting keeps a single pending position update.
						currentTime.removeCallbacks(positionUpdater);
						currentTime.postDelayed(positionUpdater, 1000);
					}
				}
			}
			else
				this.setTimeText("0:00");

			this.updatePlayPauseButtons(audioService2.isPlaying());
		}
	}

	/**
	 * Looks the time view up on first use; after that it comes from the cache.
	 */
	void setTimeText(String text)
	{
		TextView currentTime = currentTimeView;
		if (currentTime == null)
			currentTimeView = currentTime = (TextView)this.findViewById(R.id.time_current);
		if (currentTime != null)
			currentTime.setText(text);
	}

	/**
	 * True when a service is bound and its playlist matches this activity's list. Most display
	 * updates are gated on it.
	 */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null && playlist != null && playlist
			.matches(audioService.getPlaylist()));
	}

	/**
	 * A missing telephony service counts as a phone; only PHONE_TYPE_NONE counts as no phone.
	 */
	private boolean isCellularPhone()
	{
		TelephonyManager phone = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, skipped when it equals no_track, plus the item URI
	 * when showsUri is set. Without a current service track it describes the local current item.
	 * Empty text falls back to listening_to with the theme name.
	 */
	private Intent createShareIntent()
	{
		String shareText = "";
		if (null != audioService && audioService.hasCurrentTrack())
		{
			String name = audioService.getNowPlayingText();
			if (name != null && name.length() > 0 && !name.equals(this.getString(R.string.no_track)))
				shareText = this.getString(R.string.listening_to, name);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri())
			{
				if (shareText.length() > 0)
					shareText += " ";
				shareText += item.getUri();
			}
		}
		else
		{
			if (null != playlist && playlist.getCurrentIndex() != -1)
			{
				AudioItem item = playlist.getCurrentItem();
				shareText = this.describeItem(item);
			}
		}

		if (0 == shareText.length())
			shareText = this.getString(R.string.listening_to, ShareHelper.getThemeName(this, this.themeIndex));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);

		return intent;
	}

	/**
	 * Builds "title (artist, album, year)", leaving out missing parts, then the URI when showsUri
	 * is set. Title T, no artist, album A and year Y give "T (A, Y)". An untitled item uses its
	 * URI alone. The result is always wrapped in listening_to.
	 */
	private String describeItem(AudioItem item)
	{
			String shareText = "";
			if (null != item)
			{
				String name = item.getTitle();
				if (name != null && name.length() > 0)
				{
					String artistName = item.getArtist();
					String albumName = item.getAlbum();
					String year = item.getYear();
					boolean hasArtist = artistName != null && artistName.length() > 0;
					boolean hasAlbum = albumName != null && albumName.length() > 0;
					boolean hasYear = year != null && year.length() > 0;
					shareText = name;
					if (hasArtist || hasAlbum || hasYear)
					{
						shareText += " (";
						if (hasArtist)
						{
							shareText += artistName;
							if (hasAlbum)
								shareText += ", " + albumName;
							if (hasYear)
								shareText += ", " + year;
						}
						else
						{
							if (hasAlbum)
							{
								shareText += albumName;
								if (hasYear)
									shareText += ", " + year;
							}
							else if (hasYear)
								shareText += year;
						}
						shareText += ")";
					}
					if (item.showsUri())
					{
						if (shareText.length() > 0)
							shareText += " ";
						shareText += item.getUri();
					}
				}
				else
				{
					String nowPlaying = item.getUri();
					if (nowPlaying != null && nowPlaying.length() > 0)
						shareText = item.getUri();
				}
			}
		return this.getString(R.string.listening_to, shareText);
	}

	/**
	 * Publishes the current playlist to the manager with setCurrentPlaylist before the SAVE
	 * request starts.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.melsatec.radio.Radio115575.PlaylistManager.action.SAVE", null,
			Radio115575.this, Radio115575_PlaylistManager.class);
		intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", "Radio115575_playlist.json");
		Radio115575_PlaylistManager.setCurrentPlaylist(this.playlist);
		Radio115575.this.startService(intent);
	}

}
