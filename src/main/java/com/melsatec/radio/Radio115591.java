/*
 * Activity that lists a radio playlist and controls playback through a separate AudioService, with
 * the list, play/pause/stop buttons, a track title and an elapsed time. onStart binds the service
 * and registers three receivers that call back into the package-visible fields and methods here;
 * onStop unbinds and unregisters them. The playlist is either built at once from resource arrays
 * or, when expandable, loaded or expanded by Radio115591_PlaylistManager. The manager hands it
 * over through its static current playlist and a broadcast. Most UI updates act only while
 * isPlayingCurrentPlaylist holds, and list position, modes and dialog state persist through
 * preferences and the instance bundle.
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
import android.content.res.AssetManager;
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

public class Radio115591 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sEnabled = true;
	// Constants
	
	private static final String PLAYLIST_FILENAME = "Radio115591_playlist.json";
	/**
	 * Dialog ids for showDialog. onCreateDialog also handles id 0, which opens the about dialog.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	// Context menu item groups
	private static final int MENU_GROUP_SET_AS_RINGTONE = 1;
	private static final int MENU_GROUP_SET_AS_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_SET_AS_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;
	// unused 5
	private static final int MENU_GROUP_VIEW_TRACK_INFO = 6;
	// unused 7
	// unused 8
	// unused 9
	// unused 10
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	/**
	 * Groups from here on are acted on in onContextItemSelected like the others, against the
	 * playlist item at listOffset plus the menu item id.
	 */
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_REWIND = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_CLEAR_PROGRESS = 18;
	private static final int MENU_GROUP_DELETE_FROM_CACHE = 19;
	
	/**
	 * Bundle key under which statusText is saved in onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATUS_TEXT_PROPERTY = "StatusText";

	/**
	 * Static, so one helper is shared by every instance of this activity; it only resolves the
	 * action bar theme in onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	// Receivers
	private Radio115591$AudioServiceReceiver audioServiceReceiver;
	private Radio115591$SetRingtoneReceiver setRingtoneReceiver;
	private Radio115591$PlaylistManagerReceiver playlistManagerReceiver;

	// Views
	private View trackInfoView;
	/**
	 * Package-visible so the audio receiver can move it. onStop nulls it, and the receiver looks
	 * it up again on a Stopped broadcast.
	 */
	SeekBar seekBar;
	/**
	 * Found lazily by setElapsedText; it is also the view on which positionUpdater is posted and
	 * removed.
	 */
	TextView currentTimeView;
	/**
	 * Cached lazily by setTrackTitle. playTrack and onStop null it, and updatePlaybackUi treats
	 * null as the cue to reload the title from the service.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	// Track info
	AudioItem pendingTrackItem;
	/**
	 * Running lookup started in onPrepareDialog, kept so onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;

	// Remembered view state
	private Parcelable listState;

	// Services
	AudioService audioService;
	AudioCacheService audioCacheService;
	Playlist playlist;
	CacheStore pendingOperation;

	// Member variables
	private CacheSyncTask4 scanTask;
	boolean serviceBound;
	/**
	 * Together with serviceBinding this guards against binding twice; onStop clears both after
	 * unbinding.
	 */
	boolean serviceConnected = false;
	/**
	 * Set as soon as bindService is called, before any connection arrives, so onStart and
	 * playTrack do not bind a second time.
	 */
	private boolean serviceBinding = false;
	private Toast toast = null;

	// Flags and data for temporarily saved data
	String statusText;
	/**
	 * True while the track info dialog is up. It is restored in onCreate and decides whether the
	 * dialog is filled and its scroll offset saved.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	/**
	 * Decides whether the playlist goes through the playlist manager (load, expand, save) or is
	 * built directly from the resource arrays in onCreate.
	 */
	private boolean playlistExpandable;
	/**
	 * Track info shown in the dialog. All six strings go into the bundle so the dialog can be
	 * refilled after recreation.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
	String trackInfoShoutcast, trackInfoDescription;

	// Menu items (to allow hiding/disabling)
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareMenuVisible = false;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item, and again after it removes it; the
	 * progress methods check for null.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * progressPending remembers a spinner request made before the menu item existed.
	 * needRefreshAction decides whether the refresh item is kept in the options menu.
	 */
	private boolean progressPending, needRefreshAction;
	boolean playlistPending; // Used to wait until service
							 // connects before binding
							 // list adapter
	private boolean retainingInstance;

	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	PlayerType sourceType = PlayerType.STREAM;

	// Theme
	int themeMode = -1;

	boolean blinkOn = false;

	/**
	 * Created with the activity, so the runnables posted to it in onPrepareDialog run on the
	 * thread that created the activity.
	 */
	private final Handler handler = new Handler();

	// Offset added to list positions to get playlist indices
	private int listOffset;

	// Configuration
	private int displayRotation = -1;

	private ServiceConnection audioConnection = new AudioServiceConnectionB(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionB(this);
	/**
	 * Ticks the blink runnable; startBlinking and stopBlinking start and stop it for the paused
	 * state.
	 */
	PositionTicker positionTicker = new PositionTicker(new BlinkRunnableB(this));
	/**
	 * Posted on currentTimeView one second ahead by updatePlaybackUi while playing, and removed in
	 * onStop.
	 */
	Runnable positionUpdater = new ProgressRunnableB(this);
	
	/**
	 * Builds the listening_to string for one item. With a title, any non-empty artist, album and
	 * year follow in one parenthesis, separated by commas, then the URI after a space if the item
	 * shows it. Without a title the URI alone is used, and with neither the argument is empty.
	 * Example: title "News", artist "A", no album and year "1999" give "News (A, 1999)".
	 */
	private String buildNowPlayingText(AudioItem item) {
    	String npt = "";
    	if (item != null) {
    		npt = item.getTitle();
    		if (npt == null || npt.length() <= 0) {
    			npt = item.getUri();
    			if (npt == null || npt.length() <= 0) {
    				npt = "";
    			} else {
    				npt = item.getUri();
    			}
    		} else {
                String artistName = item.getArtist();
                String albumTitle = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artistName != null && artistName.length() > 0);
                boolean hasAlbum = (albumTitle != null && albumTitle.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The parenthesis appears only if at least one part exists, and commas join only
                // the parts present: album and year without an artist give " (Album, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                	npt += " (";
                	if (hasArtist) {
                		npt += artistName;
                		if (hasAlbum) {
                			npt += ", " + albumTitle;
                		}
                		if (hasYear) {
                			npt += ", " + year;
                		}
                	} else if (hasAlbum) {
                		npt += albumTitle;
                		if (hasYear) {
                			npt += ", " + year;
                		}
                	} else if (hasYear) {
                		npt += year;
                	}
                	npt += ")";
                }
                // The URI goes last, after a space, when the item asks for it to be shown.
                if (item.showsUri()) {
                	if (npt.length() > 0) {
                		npt += " ";
                	}
                	npt += item.getUri();
                }
    		}
    	}
		// The pieces are formatted into the listening_to resource, so even an empty argument
		// returns that resource's text.
		return getString(R.string.listening_to, npt);
    }

	/**
	 * Set the selected track as ringtone, notification or alarm sound
	 */
	private void setAsRingtone(int index, int type) {
		// Checks run in order: external storage mounted, a playlist, a valid index and a non-null
		// item. Live streams, and ringtones on devices without telephony, are then refused with a
		// message. Otherwise the item, the playlist folder and the RingtoneManager type go to
		// SetRingtoneService, whose result arrives as a broadcast at SetRingtoneReceiver.
		// describeRingtoneType throws for any type but the three RingtoneManager ones, and it is
		// reached only in the refusal messages.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getSourceType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, describeRingtoneType(type)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.melsatec.radio.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.melsatec.radio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.melsatec.radio.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, describeRingtoneType(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Ask the playlist manager to load the saved playlist
	 * @param maxAge
	 */
	private void loadPlaylist(long maxAge) {
		// Starts the manager's LOAD action for PLAYLIST_FILENAME with maxAge as MAX_AGE_MILLISECS.
		// The outcome comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED; in the second case the receiver expands the playlist.
		Intent loadIntent = new Intent("com.melsatec.radio.Radio115591.PlaylistManager.action.LOAD", null,
				this, Radio115591_PlaylistManager.class);
		loadIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}

	/**
	 * Installs the playlist in the list: a new PlaylistAdapter the first time, afterwards the same
	 * adapter with its playlist swapped. It then restores the position saved by saveListPosition,
	 * row 0 at offset 0 if nothing was saved, and may start playback for a pending playlist. A
	 * null listView makes it do nothing.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio115591));
			} else {
				// The cast holds because PlaylistAdapter is the only adapter this activity sets.
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			final SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				final int listIndex = settings.getInt("listIndex", 0);
				final int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// A pending playlist starts from track 0 when the service is stopped, or paused on a
			// different playlist. When paused on this same playlist, nothing is started. The flag
			// clears once a playlist and the service both exist.
			if (playlistPending && playlist != null && audioService != null) {
				boolean useCurrent = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !useCurrent)) {
					playTrack(0);
				}
				playlistPending = false;
			}
		}
	}

	/**
	 * Sets the mode on the activity's playlist and on the service's playlist, each checked
	 * separately for null. It persists the mode under PLAYLIST_MODE in the AudioActivity
	 * preferences and shows the toast when it is non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		final Playlist sp;
		if (audioService != null) {
			sp = audioService.getPlaylist();
		} else {
			sp = null;
		}
		if (sp != null) {
			sp.setPlaylistMode(mode);
		}
		final SharedPreferences settings = getSharedPreferences("com.melsatec.radio.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Like setPlaylistMode, except the service takes the repeat mode through its own setter rather
	 * than through its playlist; the mode is persisted under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeat, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}
		final SharedPreferences settings = getSharedPreferences("com.melsatec.radio.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * One Toast is created and reused, so a new message replaces the text of the previous one
	 * rather than building another; null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Update the state of the play/pause buttons
	 * @param playing
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Pause shows and play hides only when playing is true and the service is on this
		// activity's playlist; in every other case play shows and pause hides. The buttons are
		// looked up if not cached yet.
		boolean playingAndHasTrack = false;
		if (playing && isPlayingCurrentPlaylist()) {
			playingAndHasTrack = true;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingAndHasTrack) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingAndHasTrack) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * @return Is the given URI already in the audio cache?
	 */
	static boolean isCached(Radio115591 radio, String uri) {
		// True only with a bound cache service, a non-empty uri and an existing file at the path
		// the cache service gives for that uri.
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Moves the playlist to index, hands it to the service and sends the service's play action
	 * with TRACK_INDEX. index serves both as the playlist index and as the adapter position, and
	 * getListAdapter must not return null. Without a service nothing is sent.
	 */
	void playTrack(int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}
		final AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.syncPlaylist();
				this.audioService.setAutoPlay(false);
				final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.melsatec.radio.extra.TRACK_INDEX", index);
				startService(intent);
				// Nulling the cached title view makes updatePlaybackUi set the title from the
				// service's now-playing text again.
				trackTitleView = null;
				// When not yet connected, the play intent also binds the service, and
				// serviceBinding stops onStart from binding again; otherwise the UI is refreshed
				// at once.
				if (!this.serviceConnected) {
					serviceBinding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
                    updatePlaybackUi();
				}
			} 
		}
	}
	
	/**
	 * Points the service at playlist while keeping its place. With no service playlist, playlist
	 * is set as it is. If the service already holds radio.playlist itself, only the player state
	 * is copied over. If it holds a matching but distinct playlist, the current index is carried
	 * over and the state copied. A non-matching service playlist makes it return without touching
	 * the service.
	 */
	static void syncPlaylist(Radio115591 radio, Playlist playlist) {
		if (radio.audioService != null && playlist != null) {
			final Playlist currentPlaylist = radio.audioService.getPlaylist();
			if (currentPlaylist != null) {
				if (! currentPlaylist.isIdentical(radio.playlist)) {
					if (currentPlaylist.matches(playlist)) {
						// The service's own index is kept when that slot still holds the service's
						// current item. Otherwise the item is searched in the new playlist, first
						// as an item, then by URI. Example: if slot 3 no longer holds the current
						// item and the new list has it at 5, the index becomes 5.
						int index = currentPlaylist.getCurrentIndex();
						if (index == -1 || ! AudioItem.isSame(currentPlaylist.getItem(index), radio.audioService.getCurrentItem())) {
							AudioItem currentItem = radio.audioService.getCurrentItem();
							if (currentItem != null) {
								index = playlist.indexOf(currentItem);
								if (index == -1) {
									index = playlist.indexOfUri(currentItem.getUri());
								}
							} else {
								index = -1;
							}
						}
						// -1 or any out-of-range index leaves the new playlist's current index as
						// it was.
						if (playlist.isValidIndex(index)) {
							playlist.setCurrentIndex(index);
						}
					} else {
						return;
					}
				}
				playlist.setPlayerState(radio.audioService.getState());
			} 
			radio.audioService.setPlaylist(playlist);
			radio.audioService.syncPlaylist();
		}
	}

	/**
	 * statusText mirrors whatever was last shown. It is saved across recreation, and the audio
	 * receiver compares it with the no_track string before blanking the title.
	 */
	void setTrackTitle(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for messages; any other value throws
	 * IllegalArgumentException.
	 */
	private String describeRingtoneType(int type) {
		String result;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * Does nothing if the layout has no time_current view.
	 */
	void setElapsedText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Stop the ticker that blinks the elapsed time, and show the time
	 */
	void stopBlinking() {
		// Both the stop and the reshow happen only once currentTimeView has been looked up, since
		// that view is the one made visible again.
		if (positionTicker != null && currentTimeView != null) {
			positionTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Start the ticker that blinks the elapsed time while paused
	 */
	void startBlinking() {
		// stopBlinking undoes this on the next Preparing, Stopped or Playing broadcast.
		if (positionTicker != null) {
			positionTicker.start();
		}
	}

	/**
	 * Start expanding the playlist
	 */
	final void expandPlaylist() {
		// Builds a playlist without track arrays, publishes it as the manager's current playlist,
		// and sends EXPAND with the four resource array ids. Through SAVE_AFTER_EXPANDING, the
		// manager then also saves to PLAYLIST_FILENAME. PLAYLIST_EXPANDED, or ERROR with
		// ERROR_EXPANDING, hides the spinner started here. If build returns null, a message is
		// shown and the list is bound to the existing playlist.
		Context appContext = getApplicationContext();
		final Intent expandIntent = new Intent("com.melsatec.radio.Radio115591.PlaylistManager.action.EXPAND", null,
				appContext, Radio115591_PlaylistManager.class);
		final Playlist playlist = new PlaylistBuilder(this)
			.setAssetFolder("Radio115591/radio_playlist_493574_503402_115591")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(currentPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClassName(this.getClass().getName())
			.build();
		if (playlist != null) {
			Radio115591_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILES_RES_ID", R.array.Radio115591_track_files);
			expandIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio115591_track_titles);
			expandIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio115591_track_descriptions);
			expandIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio115591_track_types);
			expandIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode currentPlaylistMode() {
    	PlaylistMode mode = null;
    	if (mode == null) {
   			// Used while building a new playlist in onCreate and expandPlaylist, so before any
   			// playlist exists the service's mode carries over.
   			if (playlist != null) {
   				mode = playlist.getPlaylistMode();
   			} else if (audioService != null) {
   				mode = audioService.getPlaylistMode();
   			} else {
   				mode = PlaylistMode.SEQUENTIAL;
   			}
    	}
    	return mode;
    }

	/**
	 * Saves the first visible row and its top offset in pixels for bindListAdapter's
	 * setSelectionFromTop. The offset is negative when the row is partly scrolled off, e.g. -20
	 * for a row 20px above the top, and 0 with no rows. The playlist's player state and current
	 * index are stored too.
	 */
	private void saveListPosition() {
		final int listIndex = getListView().getFirstVisiblePosition();
		View childView = getListView().getChildAt(0);
		int listTop;
		if (childView == null) {
			listTop = 0;
		} else {
			listTop = childView.getTop();
		}
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());	
				}
				editor.commit();
			}
		}
	}

	/**
	 * @return Is the current playlist playing?
	 */
	final boolean isPlayingCurrentPlaylist() {
		// False whenever the service is not bound or no playlist is loaded yet; the receivers skip
		// most work in that case.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * @return Is this a phone?
	 */
	private boolean isPhone() {
		// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE counts as no phone.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * When the service has a current track, the text is its now-playing text, skipping empty text
	 * and the no_track string, plus the URI if the item shows it. Without that, it uses the
	 * playlist's current item through buildNowPlayingText. If the text is still empty, it falls
	 * back to listening_to with the theme name.
	 */
	private Intent buildShareIntent() {
		Intent shareIntent = null;
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && ! nowPlayingText.equals(
					getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlayingText);
			}
			final AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ShareHelper.getThemeName(this, themeMode));
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	/**
	 * Show the refresh progress action item
	 */
	private void showRefreshProgress() {
		// Before onCreateOptionsMenu has kept the refresh item, the request is remembered in
		// progressPending and replayed there; the flag is also saved in the bundle.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Hide the refresh progress action item
	 */
	final void hideRefreshProgress() {
		// Also clears progressPending, so a spinner requested before the menu existed is not shown
		// later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Refreshes the title, elapsed time and buttons from the service, only while it plays this
	 * activity's playlist. The title is reloaded only when the title view is not cached, and a
	 * position of -1 shows 0:00. While playing, positionUpdater is removed and posted again 1000
	 * ms later, so only one update is pending.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				final int position = audioService.getPosition();
				if (position != -1) {
					setElapsedText(TextFormats.formatDuration(position));
				} else {
					setElapsedText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.removeCallbacks(positionUpdater);
					currentTimeView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setElapsedText("0:00");
			}
			// Sync the play and pause buttons
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The intent carries only the filename; the playlist reaches the manager through
	 * setCurrentPlaylist before the service starts.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.melsatec.radio.Radio115591.PlaylistManager.action.SAVE", null,
				this, Radio115591_PlaylistManager.class);
		saveIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Radio115591_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Play hands the playlist to the service and starts it at the playlist's current index, or
		// 0 without a playlist. Pause and stop just send the service's actions. Prev and next go
		// to the service when it plays this playlist. Otherwise they only move the playlist's
		// index and redraw the list, starting nothing.
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.syncPlaylist();
					final Intent audioIntent = new Intent(this.audioService.getPlayAction(), null, this, audioService.getClass());
					audioIntent.putExtra("com.melsatec.radio.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					audioIntent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);
					startService(audioIntent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(this.audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
			        playlist.previous();
			        final BaseAdapter pa = (BaseAdapter) getListAdapter();
			        if (pa != null) {
			        	pa.notifyDataSetChanged();
			        }
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(this.audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
			        playlist.advance(AdvanceReason.MANUAL);
			        final BaseAdapter pa = (BaseAdapter) getListAdapter();
			        if (pa != null) {
			        	pa.notifyDataSetChanged();
			        }
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL; only SEQUENTIAL turns
				// shuffle on.
				if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
    	            setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
    	        } else {
    	            setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    	        }
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves on to the mode after the current one.
				RepeatMode mode = (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF);
    		    // The cycle runs OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to
    		    // OFF; without a playlist the next mode is ONE_TRACK.
    		    switch (mode) {
    		    	case OFF:
    	                setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
    			    	break;
    		    	case ONE_TRACK:
    	                setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
    			    	break;
    		    	case ALL_TRACKS:
    	                setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
    			    	break;
    		    	default:
    		    		break;
    		    }
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The menu item id is the list position and the group is the action; listOffset turns the
		// position into a playlist index. Every known group reports handled, even if its switch is
		// off or nothing happened. Unknown groups and id -1 go to the superclass.
		boolean success = false;
		final int index = item.getItemId();
		if (index != -1) {
			int listIndex = listOffset + index;
			final int group = item.getGroupId();
			switch (group) {
				case MENU_GROUP_SET_AS_RINGTONE:
					if (ringtoneMenuEnabled) {
						setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
					}
					success = true;
					break;
				case MENU_GROUP_SET_AS_NOTIFICATION_SOUND:
					if (notificationMenuEnabled) {
						setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					success = true;
					break;
				case MENU_GROUP_SET_AS_ALARM_SOUND:
					if (alarmMenuEnabled) {
						setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
					}
					success = true;
					break;
				case MENU_GROUP_SHARE:
					if (shareMenuEnabled) {
						// The share text is built from the chosen row, not from the playing track.
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(listIndex);
							if (audioItem != null) {
								String nowPlayingText = buildNowPlayingText(audioItem);
								if (nowPlayingText.length() == 0) {
									nowPlayingText = getString(R.string.listening_to, ShareHelper.getThemeName(this, themeMode));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					success = true;
					break;
				case MENU_GROUP_VIEW_TRACK_INFO:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(listIndex);
						if (trackItem != null) {
							trackItem.getSourceType().isLive();
							// onPrepareDialog for this dialog starts the lookup for
							// pendingTrackItem.
							pendingTrackItem = trackItem;
							showDialog(GETTING_TRACK_INFO_DIALOG);
						}
					}
					success = true;
					break;
				case MENU_GROUP_DOWNLOAD_AND_PLAY:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						// Only cacheable, non-live items are downloaded. With the cache service
						// bound it is called directly; otherwise a DOWNLOAD intent starts
						// AudioCacheService with AUTOPLAY true.
						if (audioItem != null && audioItem.isCacheable() && ! audioItem.getSourceType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								final Intent downloadIntent = new Intent("com.melsatec.radio.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.melsatec.radio.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.melsatec.radio.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					success = true;
					break;
				case MENU_GROUP_DOWNLOAD:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						// Same as download-and-play, but the intent path sets AUTOPLAY false.
						if (audioItem != null && audioItem.isCacheable() && ! audioItem.getSourceType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								final Intent downloadIntent = new Intent("com.melsatec.radio.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.melsatec.radio.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.melsatec.radio.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					success = true;
					break;
				case MENU_GROUP_CANCEL_DOWNLOAD:
					// Cancelling needs the bound cache service; there is no intent path here.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					success = true;
					break;
				case MENU_GROUP_PLAY:
					// Play and rewind both restart the chosen row through playTrack.
					playTrack(listIndex);
					success = true;
					break;
				case MENU_GROUP_REWIND:
					playTrack(listIndex);
					success = true;
					break;
				case MENU_GROUP_PAUSE:
					if (audioService != null && playlist != null) {
						boolean samePlaylist = playlist.matches(audioService.getPlaylist());
						// Pause and stop act only on the row that is the current track of the
						// playlist the service is playing.
						if (samePlaylist && playlist.isCurrentIndex(listIndex)) {
							audioService.syncPlaylist();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					success = true;
					break;
				case MENU_GROUP_STOP:
					if (audioService != null && playlist != null) {
						boolean samePlaylist = playlist.matches(audioService.getPlaylist());
						if (samePlaylist && playlist.isCurrentIndex(listIndex)) {
							audioService.syncPlaylist();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					success = true;
					break;
				case MENU_GROUP_CLEAR_PROGRESS:
					if (audioService != null && playlist != null) {
						boolean restartUi = false;
						boolean samePlaylist = playlist.matches(audioService.getPlaylist());
						// Zeros the stored progress for the row's URI; if the row is the service's
						// current track, the service position is reset too. The list redraws
						// whenever something changed.
						if (samePlaylist && playlist.isCurrentIndex(listIndex)) {
							audioService.syncPlaylist();
							audioService.setAutoPlay(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(listIndex), 0);
							}
							restartUi = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(listIndex), 0);
							restartUi = true;
						}
						if (restartUi) {
							final BaseAdapter pa = (BaseAdapter) getListAdapter();
							if (pa != null) {
					        	pa.notifyDataSetChanged();
							}
						}
					}
					success = true;
					break;
				case MENU_GROUP_DELETE_FROM_CACHE:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							// With the cache service bound the entry is deleted directly;
							// otherwise a DELETE intent carries the URI.
							if (audioCacheService != null) {
								audioCacheService.deleteCache(audioItem.getUri());
							} else {
								final Intent downloadIntent = new Intent("com.melsatec.radio.AudioCache.action.DELETE", null, 
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.melsatec.radio.extra.FROM_URI", audioItem.getUri());
								startService(downloadIntent);
							}
						}
					}
					success = true;
					break;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			success = super.onContextItemSelected(item);
		}
		return success;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
       	// Fills the music controls placeholder with the radio controls layout.
       	android.view.ViewStub stub = (android.view.ViewStub) findViewById(R.id.music_controls);
       	if (stub != null) {
       		stub.setLayoutResource(R.layout.radio_controls);
       		// NO_ID leaves the inflated root with its own id.
       		stub.setInflatedId(android.view.View.NO_ID);
       		View inflated = stub.inflate();
	        if (inflated == null) {
	        	stub.setVisibility(android.view.View.GONE);
	        } else {
	        	TextView textView = (TextView) inflated.findViewById(R.id.track_title);
	        	if (textView != null) {
	        	// A parse failure is swallowed, leaving the layout's colour.
	        	try {
	        		textView.setTextColor(ColorParser.parseColor("#bebebe"));
				} catch (IllegalArgumentException e) {
				}
	        	}
	        }
       	} 
        
		// The three buttons are handled by this activity's onClick.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		if (themeMode == -1) {
			themeMode = ShareHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ShareHelper.setupActionBar(actionBar, false, themeHelper.resolveTheme(this, "classic"));
        	ShareHelper.applyTheme(this, actionBar, themeMode);
        }
        final ListView listView = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		this.registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio115591_background_image);
		}
		final View frostingOverlay = findViewById(R.id.background_frosting);
		if (frostingOverlay != null) {
			// An ARGB colour with alpha 0x7f, so the overlay lets the background image show
			// through at about half strength.
			frostingOverlay.setBackgroundColor(0x7f333333);
		}
		boolean gettingTrackInfo = false;
		// Restores track info and progress flags. gettingTrackInfo is true if a lookup was pending
		// or the dialog was up.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_PROPERTY); 
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady"); 
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		playlistPending = false;
		// When the manager is idle, an expandable playlist is loaded asynchronously and arrives
		// through PLAYLIST_LOADED. Any other playlist is built at once from the four resource
		// arrays and bound.
		if (! Radio115591_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio115591_track_types, R.array.Radio115591_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The max age is 86400000 ms, which is 24 hours, normally, and 0 when returning
				// into the track info dialog.
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
					.setAssetFolder("Radio115591/radio_playlist_493574_503402_115591")
					.setTrackArrays(this, R.array.Radio115591_track_files,
						R.array.Radio115591_track_titles,
						R.array.Radio115591_track_descriptions,
						R.array.Radio115591_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(currentPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClassName(this.getClass().getName())
					.build();
				bindListAdapter(listView);
			}
		} else {
			// With the manager busy, its pending broadcast delivers the playlist; the flags come
			// from the bundle, or are recomputed on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio115591_track_types, R.array.Radio115591_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio115591_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// The volume keys adjust music playback while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
		ActivityBootstrap.init(this);
       	final Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
       	if (display != null) {
       		displayRotation = display.getRotation();
       	}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		// Entries use the list position as their id, to which onContextItemSelected adds
		// listOffset. Nothing is added outside the playlist's range. A null item still gets the
		// default title and the switchable actions.
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int menuIndex = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(menuIndex)) {
				final AudioItem item = playlist.getItem(menuIndex);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(MENU_GROUP_VIEW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry also requires telephony.
				if (ringtoneMenuEnabled && isPhone()) {
					menu.add(MENU_GROUP_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationMenuEnabled) {
					menu.add(MENU_GROUP_SET_AS_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmMenuEnabled) {
					menu.add(MENU_GROUP_SET_AS_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareMenuEnabled) {
					menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the about dialog; other unknown ids go to the superclass.
		Dialog dialog = null;
        switch (id) {
            case 0:
            	dialog = DialogFactory.createAboutDialog(this);
            	break;
            case TRACK_INFO_DIALOG:
            	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	final LayoutInflater inflater = LayoutInflater.from(this);            	
            	// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
            	// its scroll position.
            	trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        		builder.setTitle(R.string.track_info_dialog_title);
        		builder.setView(trackInfoView);
        		builder.setPositiveButton(android.R.string.ok, new ClickFlagResetListener(this));
        		builder.setOnCancelListener(new CancelFlagResetListener(this));
        		dialog = builder.create();
        		break;
            case GETTING_TRACK_INFO_DIALOG:
            	// Shows indeterminate progress while the lookup started in onPrepareDialog runs;
            	// cancelling goes through TaskCancelListener2.
            	ProgressDialog pd = new ProgressDialog(this);
            	pd.setMessage(getString(R.string.getting_track_info));
            	pd.setIndeterminate(true);
        		pd.setOnCancelListener(new TaskCancelListener2(this));
            	dialog = pd;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		// Two menus are inflated into one. The share item stays only when shareMenuVisible is set,
		// and then it gets its intent built now.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareMenuVisible) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
		        ShareActionProvider mShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
		        if (mShareActionProvider != null) {
		        	mShareActionProvider.setShareHistoryFileName("share_history.xml");
		        	mShareActionProvider.setShareIntent(buildShareIntent());
		        }
        	}
        } else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needRefreshAction is set, and a spinner requested
        // earlier is shown now.
        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (progressPending) {
        		showRefreshProgress();
        	}
        } else {
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending track info lookup and drops references; the audio service is unbound
		// in onStop, not here.
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService as = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		// Clearing both drawables lets the scaled background bitmap go with the view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {	
		// Negative playlist indices are ignored.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
	            if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
	            handled = true;
		    	break;
			case R.id.refresh:
				// Saving the list position first lets the rebind after expansion restore the
				// scroll.
				saveListPosition();
     			expandPlaylist();
     			handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;    
			case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat items count as handled only with a playlist; without one they go on to
				// ShareHelper and the superclass.
				if (playlist != null) {
	                setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
	                setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
	                setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService as = audioService;
					// Scrolls to the service's current index minus listOffset. A service on
					// another playlist, or an index below the offset, ends in the no_current_track
					// message.
					if (isPlayingCurrentPlaylist() && as.getPlaylist().getCurrentIndex() >= listOffset) {
						getListView().setSelection(as.getPlaylist().getCurrentIndex() - listOffset);
						handled = true;
						break;
					}
				}
				// Nothing of this list plays.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		if (!handled) {
			// Items not handled above go to ShareHelper first, then to the superclass.
			if (!ShareHelper.handleMenuItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause so bindListAdapter can restore it.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before each showing. For the info dialog the title falls back to a placeholder. For
		// artist, album, year, shoutcast and description, the heading, line and text are shown
		// only when the value is non-empty, and hidden otherwise.
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				final View artistView = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				final View albumView = trackInfoView.findViewById(R.id.album_line);
				final TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				final View yearView = trackInfoView.findViewById(R.id.year_line);
				final TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				final View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastView = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				final View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionView = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						// The scroll restore is posted to the scroll view instead of being run
						// now.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			// Picks the lookup by item type: live streams fetch station metadata by URI, assets
			// read the opened asset descriptor, and other items fetch by URI. The task goes into
			// trackInfoTask so onDestroy can cancel it.
			final AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getSourceType().isLive()) {
					pendingTrackItem = item;
                    StationMetadataListenerB metadataListener = new StationMetadataListenerB(this, item);
                    LiveInfoTask liveInfoTask = new LiveInfoTask(metadataListener);
                    trackInfoTask = liveInfoTask;
                    liveInfoTask.execute(item.getUri());
				} else {
					pendingTrackItem = item;
                    TrackInfoListenerB listener = new TrackInfoListenerB(this, item);
					if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(listener);
                        trackInfoTask = assetInfoTask;
						try {
							AssetManager am = getAssets();
							AssetFileDescriptor afd = null;
							String name = item.getUri();
							// Asset names are relative to the playlist folder when one is set;
							// while the playlist still loads there is none, and the open fails.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && ! "".equals(folder)) {
								name = folder + "/" + name;
							}
							afd = am.openFd(name);
							assetInfoTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFallbackRunnableB(this, item));
							}
						}
					} else {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(listener);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, an error runnable is posted instead of starting a lookup.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable3(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onRestart() {
		// On return from stopped, an expandable playlist is reloaded from the manager's last
		// state. EXPANDED expands again, SAVED loads with a 24-hour max age, and other statuses do
		// nothing.
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio115591_PlaylistManager.getStatus(this); 
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, where it is applied to the list.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Applied once, then cleared so later resumes keep the current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// List state saved here is restored through onRestoreInstanceState and onResume.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read and saved only while the dialog shows.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString(STATUS_TEXT_PROPERTY, this.statusText);
	}

	@Override
	protected void onStart() {
		// Binds the audio service unless it is already connected or binding, registers each
		// receiver that is not registered yet, then refreshes the playback UI.
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ShareHelper.refreshActionBar(actionBar, themeMode);
		sourceType = PodcastPreferences.getPlaybackSource(this);
		if (! serviceConnected && ! serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.melsatec.radio.audio.action.START", null, this, AudioService.class);
			// This is the same PLAYER_TYPE value the play button sends.
			intent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.broadcast.STATE_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.POSITION_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.TRACK_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio115591$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.melsatec.radio.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio115591$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio115591$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Does nothing until the service is connected and playing this playlist.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The position updates stop with the screen; onStart starts them again.
		if (currentTimeView != null)
			currentTimeView.removeCallbacks(positionUpdater);
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable) {
			if (! Radio115591_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (scanTask != null) {
			scanTask.cancel(true);
			scanTask = null;
		}
		// A bind still pending at this point is undone as well.
		if (serviceConnected || serviceBinding) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		// Receivers are unregistered and nulled so onStart registers fresh ones.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped and looked up again on next use; hiding the spinner also clears
		// progressPending.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService as = audioService;
    }
    
}
