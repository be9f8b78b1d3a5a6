/*
 * Hosts a radio player screen that lists a playlist, sends play, pause, stop, next and previous
 * requests to a bound AudioService as intents, and keeps its controls in step with the service's
 * broadcasts. The playlist is either built directly from resource arrays or loaded and expanded by
 * Radio115577_PlaylistManager, which hands its result back through a static current-playlist slot
 * and a PLAYLIST_LOADED, PLAYLIST_EXPANDED or ERROR broadcast. onStart binds the service and
 * registers the three receivers, and onStop unbinds and unregisters them, so broadcast handling
 * only runs while the screen is started. Track details come from a context-menu choice that shows
 * a progress dialog, whose preparation starts a live, asset or remote info task. List position,
 * modes and track-info text are kept in preferences and the instance-state bundle across restarts.
 */
package com.melsatec.radio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/** The online radio player Radio115577. */
public class Radio115577 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Last path segment of the asset folder used by every PlaylistBuilder in this class.
	 */
	private static final String PLAYLIST_NAME = "radio_playlist_493574_503402_115577";
	/**
	 * Asset folder handed to PlaylistBuilder.setAssetFolder both when building from resources and
	 * when expanding.
	 */
	private static final String PLAYLIST_PATH = "Radio115577/" + PLAYLIST_NAME;
	/**
	 * JSON file name passed to the playlist manager for load, save and expand, so all three
	 * requests act on the same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Radio115577_playlist.json";

	// Dialog ids.
	private static final int DIALOG_DOWNLOAD = 0;
	/**
	 * Dialog ids given to showDialog; onCreateDialog builds the dialog for each id and
	 * onPrepareDialog fills it, so they must stay distinct.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu groups.
	private static final int CONTEXT_SET_AS_RINGTONE = 1;
	/**
	 * Context menu group ids; onContextItemSelected switches on the group while the item id
	 * carries the list position, so these values must stay distinct.
	 */
	private static final int CONTEXT_SET_AS_NOTIFICATION = 2;
	private static final int CONTEXT_SET_AS_ALARM = 3;
	private static final int CONTEXT_SHARE = 4;
	private static final int CONTEXT_SHOW_TRACK_INFO = 6;
	private static final int CONTEXT_PREDOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_PREDOWNLOAD = 12;
	private static final int CONTEXT_CANCEL_PREDOWNLOAD = 13;
	private static final int CONTEXT_PLAY = 14;
	private static final int CONTEXT_REPLAY = 15;
	private static final int CONTEXT_PAUSE = 16;
	private static final int CONTEXT_STOP = 17;
	private static final int CONTEXT_RESET = 18;
	private static final int CONTEXT_DELETE_FROM_CACHE = 19;

	private static boolean enabled = true;
	/**
	 * One theme resolver shared by every instance, used in onCreate to pick the action bar theme.
	 */
	private static ThemeHelper themeProvider = new ThemeHelper();

	// -1 until the color has been looked up.
	int actionBarColor = -1;

	/**
	 * Replaced in onStart with the playback source stored in PodcastPreferences.
	 */
	PlayerType playerType = PlayerType.STREAM;
	/**
	 * Created once by showToast and reused, so a new message replaces the showing text instead of
	 * queueing another toast.
	 */
	private Toast toast = null;
	/**
	 * Tells playTrack whether it can refresh the display straight away or must first request a
	 * bind.
	 */
	boolean serviceBound = false;
	/**
	 * Set when bindService has been called but no connection is known yet; it stops onStart and
	 * playTrack from binding twice, and onStop unbinds when either flag is set.
	 */
	private boolean bindRequested = false;

	/**
	 * Gates for the sound and share context-menu entries; as declared, the ringtone, notification
	 * and alarm entries are neither added nor acted on, while share is both.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action item.
	 */
	private boolean shareVisible = false;

	/**
	 * Held only when the refresh item is shown, so showProgressAction can swap its icon for a
	 * spinner.
	 */
	private MenuItem refreshMenuItem;
	boolean blinkOn = false;
	/**
	 * A spinner request made before the options menu existed; onCreateOptionsMenu shows it once
	 * the item exists, and the flag is saved across recreation.
	 */
	private boolean refreshInProgress;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared on every onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is true only for a playlist
	 * that can be expanded.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the resource track lists can be expanded by the playlist manager; onRestart and
	 * onStop only talk to the manager when this is set.
	 */
	private boolean playlistExpandable;

	// Saved state.
	private int listOffset;
	/**
	 * Last title passed to setTrackTitle; receivers compare it with the no-track string to decide
	 * whether to blank the title.
	 */
	String statusText;
	/**
	 * When true, the next updateListAdapter call with a bound service may start track 0; onCreate
	 * clears it.
	 */
	boolean needsPlaylistSync;
	/**
	 * Track-info dialog state, written to the instance-state bundle so the dialog can be refilled
	 * after recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Item whose details are being fetched; onCreate treats a non-null value as a pending
	 * track-info request.
	 */
	AudioItem gettingTrackInfo;

	/**
	 * Playlist shown in the list; PlaylistManagerReceiver replaces it when the manager finishes a
	 * load or an expansion.
	 */
	Playlist playlist;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private BackgroundPlaylistTask playlistTask;
	/**
	 * Running track-info fetch, kept so onDestroy can cancel it.
	 */
	TrackInfoTask trackInfoTask;
	CacheStore loadTask;
	/**
	 * Posts error and fallback runnables from onPrepareDialog so they run after the current dialog
	 * preparation returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Looked up lazily; updateNowPlaying only rewrites the title while this is null, so clearing
	 * it forces a fresh title on the next update.
	 */
	private TextView trackTitleView;
	/**
	 * Also the view on which positionUpdater is posted and removed.
	 */
	TextView timeCurrentView;

	SeekBar seekBar;

	/**
	 * Looked up lazily by both onCreate and updatePlayPauseButtons.
	 */
	private ImageButton playButton, pauseButton, stopButton;

	// Drives the display of the current position text.
	PositionTicker progressTimer = new PositionTicker(new BlinkRunnable2(this));
	/**
	 * Posted one second ahead by updateNowPlaying while playing; onStop removes it.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable2(this);

	/**
	 * Released in onDestroy so the scaled bitmap is not held after the screen goes.
	 */
	private ImageView backgroundImage;

	/**
	 * Rotation recorded in onCreate from the default display; -1 until then.
	 */
	private int screenRotation = -1;

	// The currently playing MediaPlayer service.
	AudioService audioService;
	/**
	 * Shared by bindService in onStart and playTrack and by unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection2(this);
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	boolean resumed;
	/**
	 * When this is null, cache actions fall back to startService intents aimed at
	 * AudioCacheService.
	 */
	AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
	/**
	 * List scroll state kept from onRestoreInstanceState until onResume applies it once and clears
	 * it.
	 */
	private Parcelable listState;
	/**
	 * Inflated by onCreateDialog and filled by onPrepareDialog each time the track-info dialog is
	 * shown.
	 */
	private View trackInfoView;

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, and
	 * the item is not live; each failure shows a long toast. Ringtone requests also need
	 * isCdmaPhone to be true, while notification and alarm requests skip that test. On success the
	 * item, the playlist folder and the RingtoneManager type go to SetRingtoneService as extras.
	 * The type must be one of the three RingtoneManager constants, or ringtoneTypeName throws
	 * IllegalArgumentException while building a toast message.
	 */
	private void setRingtoneFromItem(int index, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSourceType().isLive()) {
						// Live streams are refused before any service is started.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (isCdmaPhone() || type != RingtoneManager.TYPE_RINGTONE) {
						// Reached for ringtone requests only when isCdmaPhone is true, and for
						// notification or alarm requests without that test.
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.melsatec.radio.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.melsatec.radio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.melsatec.radio.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneIntent);
					} else {
						// A ringtone can't be set on a device without a phone.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					// Reached when the index is out of range or the playlist returned no item.
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds the text wrapped in the listening_to format string. A non-empty title is followed by
	 * a bracketed list of whichever of the item's artist, album and year are present; the locals
	 * named title, album and artist hold, in code, getArtist, getAlbum and getYear. For example
	 * title "Song", artist "A", no album and year "1999" gives "Song (A, 1999)". Items that show
	 * their URI get it appended after a space. With no title the URI alone is used, or an empty
	 * string, and a null item also gives an empty inner text.
	 */
	private String formatTrackText(AudioItem item) {
		String trackText = "";
		if (item != null) {
			trackText = item.getTitle();
			if (trackText != null && trackText.length() > 0) {
				String title = item.getArtist();
				String album = item.getAlbum();
				String artist = item.getYear();
				boolean hasTitle = title != null && title.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				// Have something and possibly everything. Pick and choose what to show.
				if (hasTitle || hasAlbum || hasArtist) {
					// Put the details in parentheses after the name.
					trackText += " (";
					// The first value present opens the bracket and each later one is joined with
					// a comma, so no leading comma appears.
					if (hasTitle) {
						// Show this in front.
						trackText += title;
						// Add the others if we have them.
						if (hasAlbum) {
							trackText += ", " + album;
						}
						if (hasArtist) {
							trackText += ", " + artist;
						}
					} else {
						if (hasAlbum) {
							trackText += album;
							// No title. Add artist if we have it.
							if (hasArtist) {
								trackText += ", " + artist;
							}
						} else {
							if (hasArtist) {
								trackText += artist;
							}
						}
					}
					// Close parentheses.
					trackText += ")";
				}
				// Add the stream address for streams.
				if (item.showsUri()) {
					String streamTitle = item.getUri();
					if (trackText.length() > 0) {
						trackText += " ";
					}
					trackText += streamTitle;
				}
			} else {
				// Without a title the URI is the whole text, or an empty string when the URI is
				// missing too.
				String streamTitle = item.getUri();
				if (streamTitle != null && streamTitle.length() > 0) {
					trackText = item.getUri();
				} else {
					trackText = "";
				}
			}
		}
		// The inner text always passes through the listening_to format string, even when it is
		// empty.
		return getString(R.string.listening_to, trackText);
	}

	/**
	 * Asks the playlist manager to load the stored JSON playlist, passing the given age limit in
	 * milliseconds. The answer arrives as a PLAYLIST_LOADED broadcast, which installs the
	 * playlist, or PLAYLIST_NOT_LOADED, which makes PlaylistManagerReceiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.melsatec.radio.Radio115577.PlaylistManager.action.LOAD", null,
				this, Radio115577_PlaylistManager.class);
		intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// Only load JSON playlist if it's not older than this.
		intent.putExtra("com.melsatec.radio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/** Updates the data in the ListView adapter with new data in playlist.
	 *
	 * @param listView The ListView that needs to be given an adapter.
	 */
	private void updateListAdapter(ListView listView) {
		// Creates the adapter on first use and afterwards only swaps its playlist, so the list
		// keeps its adapter object. It then restores the scroll position saved by
		// saveListPosition, defaulting to the top. Last, if a playlist sync is pending and the
		// service is bound, it starts track 0 when the service is stopped, or paused on a playlist
		// other than this one; a service paused on this playlist is left alone. The pending flag
		// is cleared after that check.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio115577));
			} else {
				// The cast relies on the adapter having been created by the branch above.
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Restore the list position.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				ListView list = getListView();
				// Restores both the first visible row and its pixel offset from the top, so a
				// half-scrolled row reappears in the same place.
				list.setSelectionFromTop(listIndex, listTop);
			}
			// A new playlist may need to be handed to the service.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean matchesService = playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !matchesService)) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Applies the mode to the shown playlist and to the service's playlist, since the two may be
	 * different objects, then stores its enum name as a default under PLAYLIST_MODE. The toast
	 * appears only for non-empty text, so options-menu calls, which pass null, change the mode
	 * silently.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		// Set playlist mode.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist ascendingPlaylist = null;
		if (audioService != null) {
			ascendingPlaylist = audioService.getPlaylist();
		}
		if (ascendingPlaylist != null) {
			ascendingPlaylist.setPlaylistMode(mode);
		}
		// Also store it as a default, so subsequent playlists get these same
		// preferences.
		SharedPreferences preferences = getSharedPreferences("com.melsatec.radio.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the stored default is in place before this
				// method returns.
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Applies the repeat mode to the service and to the shown playlist and stores its name under
	 * REPEAT_MODE in the same preferences file as the playlist mode. A newly loaded or expanded
	 * playlist is still forced back to OFF by PlaylistManagerReceiver.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		// Set repeat mode.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		// Also store it as a default, so subsequent playlists get these same
		// preferences.
		SharedPreferences preferences = getSharedPreferences("com.melsatec.radio.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Ignores null or empty text, otherwise shows it on the single reused toast.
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

	/** Keep the Play and Pause buttons showing correctly.
	 *
	 * Show Pause only while the service is playing our playlist; show Play otherwise.
	 *
	 * @param isPlaying Whether the track is playing (only valid if service is playing our playlist).
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// Pause is shown only when the caller says playing and the service is playing this
		// playlist; in every other case Play is shown, so exactly one of the two buttons is
		// visible whenever both are found.
		isPlaying = isPlaying && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the cache service gives for that URI; an unbound cache service always gives false.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Makes the index current in the shown playlist, hands that playlist to the service, turns
	 * auto-play off and starts the service's play action with the index as TRACK_INDEX. The item
	 * is read from the list adapter, so an adapter must already be set. Nothing is sent when the
	 * service is unbound or the adapter has no item there.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			// Update the service with new playlist and track.
			audioService.setPlaylist(playlist);
			// Tell the service to change.
			audioService.syncPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Radio115577.this, audioService.getClass());
			// Update with new index (tell the service to start playing it).
			intent.putExtra("com.melsatec.radio.extra.TRACK_INDEX", index);
			// Start the service.
			startService(intent);
			// Clearing the cached title view makes the next updateNowPlaying write the new track's
			// title.
			trackTitleView = null;
			// Before the service is bound, a bind is requested and the display is refreshed later;
			// once bound, the display updates at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection,
						android.content.Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/** Hands a newly loaded playlist to the service, keeping its current track if it is still there. */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						// The service is playing some other playlist, so it is left untouched.
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// Find the service's current item in the new playlist.
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// A service without a playlist, or one identical to the shown one, receives the new
			// playlist directly.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Looks the time view up lazily and does nothing if the layout has none.
	 */
	void setTimeText(String positionText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(positionText);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels for toast messages; any other value
	 * throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * The text is recorded in statusText even when no title view is found, so saved state and the
	 * no-track comparisons still see it.
	 */
	private void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds an empty playlist with the asset folder, the current playlist mode and repeat off,
	 * and parks it in the playlist manager's static current-playlist slot before starting the
	 * EXPAND request. The request carries the four track resource arrays and asks for a save
	 * afterwards, and the refresh spinner is shown until PLAYLIST_EXPANDED or an ERROR_EXPANDING
	 * status hides it. If the builder gives no playlist, a toast is shown and the list is
	 * refreshed from the existing playlist instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.melsatec.radio.Radio115577.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio115577_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
		.setAssetFolder(PLAYLIST_PATH)
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwnerClassName(getClass().getName())
		.build();
		if (playlist != null) {
			Radio115577_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILES_RES_ID", R.array.Radio115577_track_files);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio115577_track_titles);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio115577_track_descriptions);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio115577_track_types);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Takes the mode from the shown playlist first, then from the bound service, and falls back to
	 * SEQUENTIAL; the stored default is not read here.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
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
	 * Stores the first visible position and the pixel top of its row, with 0 when the list has no
	 * children, under the keys updateListAdapter reads back. When a playlist exists its player
	 * state name and current index are stored too. Called from onPause and before a refresh.
	 */
	private void saveListPosition() {
		ListView listView = getListView();
		int index = listView.getFirstVisiblePosition();
		int top = -1;
		View view = listView.getChildAt(0);
		if (view != null) {
			top = view.getTop();
		} else {
			top = 0;
		}
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, a playlist is shown, and the shown playlist matches the
	 * service's; broadcast handling and display updates depend on this check.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Besides stopping the ticker, forces the time text visible so a blink cannot leave it hidden;
	 * nothing happens until the time view has been looked up.
	 */
	private void stopTimeBlinking() {
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true when no TelephonyManager is available or the phone type is anything other than
	 * PHONE_TYPE_NONE, so it is false only on devices that report no phone radio.
	 */
	private boolean isCdmaPhone() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Chooses share text in order: the service's now-playing text, unless it is empty or the
	 * no-track string, wrapped in listening_to and followed by the URI for items that show it;
	 * otherwise the current playlist item through formatTrackText; otherwise listening_to with the
	 * theme name. For example now-playing text "X" on a stream item gives the formatted "X"
	 * followed by a space and the stream URI.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			shareText = audioService.getNowPlayingText();
			if (shareText != null && shareText.length() > 0 &&
					!shareText.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, shareText);
			} else {
				shareText = "";
			}
			// Add the stream address for streams.
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				String title = item.getUri();
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += title;
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = formatTrackText(playlist.getCurrentItem());
		}
		// Fall back to a generic text if there's nothing to share.
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ShareHelper.getThemeName(this, actionBarColor));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * With a menu item the spinner is shown at once and the pending flag cleared; without one the
	 * flag is set so onCreateOptionsMenu can show it when the menu is built.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Resets both the bar and the time text, even when the bar view is missing.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * The pending flag is cleared even without a menu item, so a spinner that was never shown is
	 * dropped as well.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Runs only while the service plays this playlist. The title is written only when the cached
	 * title view is null, which is the case after playTrack or onStop cleared it. A position of -1
	 * shows as 0:00. While playing, any queued position update is removed before a new one is
	 * posted one second ahead, so only one stays queued. The Play and Pause buttons are updated
	 * last.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TextFormats.formatDuration(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.removeCallbacks(positionUpdater);
					timeCurrentView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Parks the shown playlist in the playlist manager's static slot before starting the SAVE
	 * request, since the intent only carries the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.melsatec.radio.Radio115577.PlaylistManager.action.SAVE", null,
				Radio115577.this, Radio115577_PlaylistManager.class);
		intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

		Radio115577_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startTimeBlinking() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Nothing in this class creates or registers this receiver, and its onReceive ignores every
	 * intent.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio115577 radio;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache changes need no handling here.
		}
	}

	/**
	 * Registered in onStart for the service's state, now-playing text, position, track and error
	 * broadcasts. Every broadcast is ignored unless the service is playing this screen's playlist.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Radio115577 radio;

		public AudioServiceReceiver(Radio115577 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Check whether this has to do with the current playlist.
			String action = intent.getAction();
			if (radio.isServicePlayingPlaylist()) {
				// Decide what we need to do:
				if ("com.melsatec.radio.broadcast.STATE_CHANGED".equals(action)) {
					// Get the state from the service and show the correct UI elements.
					String stateName = intent.getStringExtra("com.melsatec.radio.extra.STATE");
					intent.getIntExtra("com.melsatec.radio.extra.PLAYER_TYPE", 0);
					PlayerState state = null;
					if (stateName != null) {
						try {
							state = PlayerState.valueOf(stateName);
						} catch (IllegalArgumentException e) {
							state = null;
						}
					}
					if (state == null) {
						return;
					}
					// Playing refreshes the display and stops blinking, Paused blinks the time,
					// Stopped resets the bar and buttons, and Preparing shows the new title with
					// the position at zero.
					switch(state) {
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseButtons(true);
						radio.stopTimeBlinking();
						break;
					case Paused:
						radio.updatePlayPauseButtons(false);
						radio.startTimeBlinking();
						break;
					case Stopped:
						radio.resetSeekBar();
						radio.updatePlayPauseButtons(false);
						radio.stopTimeBlinking();
						// Clear the title unless it already says there's no track.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						// Preparing counts as playing for the buttons, so Pause shows while the
						// stream starts.
						radio.updatePlayPauseButtons(true);
						radio.stopTimeBlinking();
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					default:
						break;
					}
					// Rows are redrawn after each state change so they show the new player state.
					BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if ("com.melsatec.radio.broadcast.POSITION_CHANGED".equals(action)) {
					if (radio.seekBar != null) {
						// The time text is updated from the same position whether or not the seek
						// bar has been looked up.
						int position = intent.getIntExtra("com.melsatec.radio.extra.SEEK_POSITION", 0);
						radio.seekBar.setProgress(position);
						radio.setTimeText(TextFormats.formatDuration(position));
					} else {
						int position = intent.getIntExtra("com.melsatec.radio.extra.SEEK_POSITION", 0);
						radio.setTimeText(TextFormats.formatDuration(position));
					}
				} else if ("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String newTitle = intent.getStringExtra("com.melsatec.radio.extra.NOW_PLAYING_TEXT");
					// An empty text becomes the no-track string; otherwise a stopped service
					// blanks the title unless it reads as no track, matching the Stopped case
					// above.
					if (newTitle == null || newTitle.length() == 0) {
						newTitle = radio.getString(R.string.no_track);
					} else if (radio.audioService != null &&
							radio.audioService.getState() == PlayerState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						// A stopped service clears the title.
						newTitle = "";
					}
					radio.setTrackTitle(newTitle);
				} else if ("com.melsatec.radio.broadcast.TRACK_CHANGED".equals(action)) {
					// Nothing to do for track changes.
				} else if ("com.melsatec.radio.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.melsatec.radio.extra.ERROR_MESSAGE");
					if (message != null) {
						radio.setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the playlist manager's results. LOADED and EXPANDED both take the
	 * playlist from the manager's static slot, force repeat off, keep the current playlist mode,
	 * sync the service and refresh the list; LOADED also saves the playlist and refreshes the
	 * now-playing display. NOT_LOADED starts an expansion, SAVED needs nothing, and ERROR hides
	 * the spinner only for an ERROR_EXPANDING status.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio115577 radio;

		public PlaylistManagerReceiver(Radio115577 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.melsatec.radio.Radio115577.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decide if we need to update the service with the new playlist.
				boolean newServicePlaylist = radio.audioService != null &&
				(radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
				RepeatMode repeat = RepeatMode.OFF;
				// Read before the replacement, so the old playlist's mode, or the service's,
				// carries over to the new one.
				PlaylistMode mode = radio.getPlaylistMode();
				Playlist playlist = Radio115577_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					radio.playlist = playlist;
					radio.playlist.setRepeatMode(repeat);
					radio.playlist.setPlaylistMode(mode);
					radio.syncServicePlaylist(radio.playlist);
					// Set up the list.
					radio.updateListAdapter(radio.getListView());
					// The loaded playlist is saved again straight away through the same static
					// slot.
					radio.savePlaylist();
					if (newServicePlaylist) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.syncPlaylist();
					}
					// Update the now playing text now that we have a playlist.
					radio.updateNowPlaying();
					// A paused service on this playlist restarts the blinking time, which a fresh
					// load would otherwise not show.
					if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
						radio.startTimeBlinking();
					}
				}
			} else if ("com.melsatec.radio.Radio115577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				radio.expandPlaylist();
			} else if ("com.melsatec.radio.Radio115577.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Decide if we need to update the service with the new playlist.
				boolean newServicePlaylist = radio.audioService != null &&
				(radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
				RepeatMode repeat = RepeatMode.OFF;
				PlaylistMode mode = radio.getPlaylistMode();
				Playlist playlist = Radio115577_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					radio.playlist = playlist;
					radio.playlist.setRepeatMode(repeat);
					radio.playlist.setPlaylistMode(mode);
					radio.syncServicePlaylist(radio.playlist);
					// Set up the list.
					radio.updateListAdapter(radio.getListView());
					if (newServicePlaylist) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.syncPlaylist();
					}
				}
				// Complete the progress action.
				radio.hideProgressAction();
			} else if ("com.melsatec.radio.Radio115577.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.melsatec.radio.Radio115577.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.melsatec.radio.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					PlaylistStatus status;
					try {
						status = PlaylistStatus.valueOf(statusName);
					} catch (IllegalArgumentException e) {
						// An unknown status name drops the broadcast.
						return;
					}
					switch (status) {
					case ERROR_EXPANDING:
						// Complete the progress action.
						radio.hideProgressAction();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts; its
	 * onReceive ignores them.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio115577 radio;

		public SetRingtoneReceiver(Radio115577 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The outcome of setting a ringtone is not shown.
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The helper runs before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the player controls. Play hands the shown playlist to the service and starts its play
	 * action with the current index, or 0 without a playlist, and the same player-type value
	 * onStart uses. Previous and next go through the service while it plays this playlist,
	 * otherwise they only move the shown playlist's cursor and redraw the rows. The shuffle box
	 * toggles between SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS
	 * and back to OFF, each with a toast.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Update the service with new playlist and track.
					audioService.setPlaylist(playlist);
					// Tell the service to change.
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, Radio115577.this, audioService.getClass());
					// Update with new index (tell the service to start playing it).
					intent.putExtra("com.melsatec.radio.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);
					// Start the service.
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, Radio115577.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, Radio115577.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Let the service move back if it's playing this playlist.
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Radio115577.this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				// Let the service move on if it's playing this playlist.
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Radio115577.this, audioService.getClass());
					// Start the service.
					startService(intent);
				} else if (playlist != null) {
					// Move to the next track in the playlist.
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Without a playlist the cycle starts from OFF, so the first tap chooses
				// ONE_TRACK.
				RepeatMode repeat = (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF);
				// Switch to the mode after the current one.
				switch (repeat) {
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

	/**
	 * The item id holds the adapter position given by onCreateContextMenu, and listOffset is added
	 * back to get the playlist index. An id of -1 or an unknown group falls through to the default
	 * handling; every known group reports handled, even when its guard flag or a null check makes
	 * it do nothing. Cache actions call the bound cache service directly or else start
	 * AudioCacheService with an intent, and pause, stop and reset only act on the service when it
	 * is playing this playlist with that index as the current track.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		if (index != -1) {
			index = listOffset + index;
			switch (item.getGroupId()) {
			case CONTEXT_SET_AS_RINGTONE:
				if (ringtoneEnabled) {
					setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case CONTEXT_SET_AS_NOTIFICATION:
				if (notificationEnabled) {
					setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case CONTEXT_SET_AS_ALARM:
				if (alarmEnabled) {
					setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case CONTEXT_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selection = playlist.getItem(index);
						if (selection != null) {
							String shareText = formatTrackText(selection);
							// Falls back to the theme-name text when the formatted share text is
							// empty.
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ShareHelper.getThemeName(this, actionBarColor));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				handled = true;
				break;
			case CONTEXT_SHOW_TRACK_INFO:
				// Show track information dialog.
				if (playlist != null) {
					AudioItem selection = playlist.getItem(index);
					if (selection != null) {
						selection.getSourceType().isLive();
						// The item is kept before the dialog is shown because onPrepareDialog
						// reads it to choose and start the fetch task.
						gettingTrackInfo = selection;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;
			case CONTEXT_PREDOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem selection = playlist.getItem(index);
					if (selection != null) {
						// Only cacheable, non-live items are downloaded; the third argument and
						// the AUTOPLAY extra both ask for playback after the download.
						if (selection.isCacheable() && !selection.getSourceType().isLive()) {
							// Use the cache service if it's bound.
							if (audioCacheService != null) {
								audioCacheService.download(selection.getUri(), false, true);
							} else {
								// Ask audio cache service to download the file (will need to start the service).
								Intent intent = new Intent("com.melsatec.radio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.melsatec.radio.extra.FROM_URI", selection.getUri());
								intent.putExtra("com.melsatec.radio.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				handled = true;
				break;
			case CONTEXT_PREDOWNLOAD:
				if (playlist != null) {
					AudioItem selection = playlist.getItem(index);
					if (selection != null) {
						if (selection.isCacheable() && !selection.getSourceType().isLive()) {
							// Use the cache service if it's bound.
							if (audioCacheService != null) {
								// Same as the case above but without playback after the download.
								audioCacheService.download(selection.getUri(), false, false);
							} else {
								// Ask audio cache service to download the file (will need to start the service).
								Intent intent = new Intent("com.melsatec.radio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.melsatec.radio.extra.FROM_URI", selection.getUri());
								intent.putExtra("com.melsatec.radio.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				handled = true;
				break;
			case CONTEXT_CANCEL_PREDOWNLOAD:
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem selection = playlist.getItem(index);
					if (selection != null) {
						audioCacheService.cancelDownload(selection.getUri());
					}
				}
				handled = true;
				break;
			case CONTEXT_PLAY:
				playTrack(index);
				handled = true;
				break;
			case CONTEXT_REPLAY:
				playTrack(index);
				handled = true;
				break;
			case CONTEXT_PAUSE:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(index)) {
					audioService.syncPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, Radio115577.this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case CONTEXT_STOP:
				// Stop the service if it's playing this item.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(index)) {
					audioService.syncPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, Radio115577.this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case CONTEXT_RESET:
				if (audioService != null && playlist != null) {
					boolean serviceTrackReset = false;
					// For the service's current track the playback position and the cached
					// progress are both reset; for any other track only the cached progress, and
					// only when the cache service is bound.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						serviceTrackReset = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(index), 0);
						serviceTrackReset = true;
					}
					// Rows are redrawn only when some progress was actually reset.
					if (serviceTrackReset) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case CONTEXT_DELETE_FROM_CACHE:
				if (playlist != null) {
					AudioItem selection = playlist.getItem(index);
					if (selection != null) {
						// Use the cache service if it's bound.
						if (audioCacheService != null) {
							audioCacheService.deleteCache(selection.getUri());
						} else {
							// Ask audio cache service to delete the file (will need to start the service).
							Intent intent = new Intent("com.melsatec.radio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.melsatec.radio.extra.FROM_URI", selection.getUri());
							startService(intent);
						}
					}
				}
				handled = true;
				break;
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the player controls into the stub, wires Play, Pause and Stop, applies the theme
	 * and the background, and registers the list for context menus. It restores the track-info and
	 * progress state from the bundle when one is given. If the playlist manager is idle, an
	 * expandable resource playlist is requested from the manager, while a plain one is built
	 * straight from the resource arrays and shown. If the manager is busy, only the expandability
	 * and spinner state are set up and the pending broadcast later delivers the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View showView = stub.inflate();
			if (showView == null) {
				// A stub that yields no view is hidden so the list has the space.
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) showView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException exception) {
						// Keep the default color.
					}
				}
			}
		}

		// Get references to the player buttons.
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

		// Remember the action bar/theme colors.
		if (actionBarColor == -1) {
			// -1 marks the color as not yet looked up, so a retained value is not fetched again.
			actionBarColor = ShareHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false, themeProvider.resolveTheme(this, "classic"));
			ShareHelper.applyTheme(this, actionBar, actionBarColor);
		}

		// Save the list for context menu support.
		ListView listView = getListView();
		registerForContextMenu(listView);

		// Background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio115577_background_image);
		}

		// Change the frosting color to match the UI.
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			// Check to see if the track info needs to be restored.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch counts as pending track info even when the dialog was not yet
			// showing.
			trackInfoPending = gettingTrackInfo != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Update the status text if it's non-null
			if (statusText != null) {
				// The title view is filled from saved text at once, before the service is bound.
				setTrackTitle(statusText);
			}
			// If an action was in progress when the screen was destroyed, spin it up again when
			// the action bar is ready.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		needsPlaylistSync = false;

		if (!Radio115577_PlaylistManager.isLoading(this)) {
			// Update needs based on preloaded (resource) playlist.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio115577_track_types, R.array.Radio115577_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86,400,000 ms is 24 × 60 × 60 × 1000, one day; with track info showing or
				// pending the limit is 0.
				long maxAgeMillis = !showingTrackInfo && !trackInfoPending ? 86400000L : 0L; // About once per day.
				loadPlaylist(maxAgeMillis);
			} else {
				playlist = new PlaylistBuilder(this)
								.setAssetFolder(PLAYLIST_PATH)
								.setTrackArrays(this, R.array.Radio115577_track_files, R.array.Radio115577_track_titles,
												R.array.Radio115577_track_descriptions, R.array.Radio115577_track_types)
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(RepeatMode.OFF)
								.setOwnerClassName(getClass().getName())
								.build();
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// Update needs based on resource playlist.
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio115577_track_types, R.array.Radio115577_track_files);
				// Only a fresh start recomputes this; after recreation the saved values stay.
				needRefreshAction = playlistExpandable;
			}
			// An expansion already running shows its spinner, or queues it until the menu exists.
			if (Radio115577_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		// Set the hardware buttons to control music.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this);
		// The volume keys set above control the music stream while this screen is in front.
		ActivityBootstrap.init(this);

		// Remember the current orientation so changes to screen orientation can be detected.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			screenRotation = display.getRotation();
		}
	}

	/**
	 * Adds entries only for a valid playlist index, with the adapter position as item id;
	 * onContextItemSelected adds listOffset again. The header uses the item title, and track info
	 * is offered only when an item was returned. The ringtone entry also needs isCdmaPhone, while
	 * notification, alarm and share depend only on their flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listIndex = info.position + listOffset;
		boolean isAudioItem = playlist != null && playlist.isValidIndex(listIndex);
		if (isAudioItem) {
			AudioItem audioItem = playlist.getItem(listIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXT_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isCdmaPhone()) {
				menu.add(CONTEXT_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_SET_AS_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_SET_AS_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * DIALOG_DOWNLOAD gets the about dialog, DIALOG_TRACK_INFO inflates the layout and keeps it in
	 * trackInfoView for onPrepareDialog to fill, and DIALOG_GETTING_TRACK_INFO is an indeterminate
	 * progress dialog whose cancel listener receives this activity. Other ids go to the default
	 * handling.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		switch(id) {
			case DIALOG_DOWNLOAD:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				builder = new AlertDialog.Builder(this);
				dialog = builder
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
				.setOnCancelListener(new TrackInfoCancelListener(this))
				.create();
				break;
			}
			case DIALOG_GETTING_TRACK_INFO:
				final ProgressDialog fetchingTrackInfoDialog = new ProgressDialog(this);
				dialog = fetchingTrackInfoDialog;
				fetchingTrackInfoDialog.setMessage(getString(R.string.getting_track_info));
				fetchingTrackInfoDialog.setIndeterminate(true);
				fetchingTrackInfoDialog.setOnCancelListener(new ProgressCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/** Add all the menuItems used by this activity to the specified menu and keep a reference
	 * to the refresh item to update it later.
	 *
	 * @param menu The Menu to add items to.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent intent = buildShareIntent();
					provider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			// Hold onto the refresh menu item reference so it can change icon to a progress wheel.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				// A refresh started before the menu existed, so show its progress now.
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the running info task and drops the service, pending item and background image so
	 * the destroyed activity holds none of them.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// Get rid of any transient tasks.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfo = null;
		audioService = null;
		// Release the background image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * The list position plus listOffset gives the playlist index; a negative result starts
	 * nothing.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, v, position, id);
	}

	/** Called when a user selects a Menu button for this Activity.
	 *
	 * @param item The selected MenuItem.
	 *
	 * @return true if the specific menu item's operation has been performed;
	 * otherwise false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = false;
		switch(item.getItemId()) {
		// Player controls.
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						Radio115577.this, audioService.getClass());
				startService(intent);
			}
			selected = true;
			break;
		case R.id.refresh:
			// Expand the playlist in a background service.
			saveListPosition();
			expandPlaylist();
			selected = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			selected = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				RepeatMode mode = RepeatMode.OFF;
				setRepeatMode(mode, null);
				selected = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				RepeatMode mode = RepeatMode.ONE_TRACK;
				setRepeatMode(mode, null);
				selected = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				RepeatMode mode = RepeatMode.ALL_TRACKS;
				setRepeatMode(mode, null);
				selected = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				if (isServicePlayingPlaylist() && service.getPlaylist().getCurrentIndex() >= listOffset) {
					getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
					selected = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			selected = true;
			break;
		}
		return selected || ShareHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The list position is saved on every pause so updateListAdapter can restore it.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// Save the current position, so the list can be reconstructed and looking the same.
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * For the track-info dialog each section's heading, divider and text are shown only when its
	 * value is non-empty and hidden otherwise, while a missing title shows the no-title string.
	 * For the progress dialog the fetch for gettingTrackInfo starts here: live items use
	 * LiveInfoTask on the stream URI, assets use AssetInfoTask on a descriptor opened under the
	 * playlist folder, and any other item uses RemoteInfoTask on its URI. Every task is kept in
	 * trackInfoTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					// Title.
					TextView text = null;
					text = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (text != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							text.setText(trackInfoTitle);
						} else {
							text.setText(getString(R.string.track_has_no_title));
						}
					}
					// Artist.
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					text = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					// Album.
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					text = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					// Year.
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					text = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					// Shoutcast.
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					// Description.
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					text = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Scrolling is posted so it runs after the view has been laid out
								// with the new text.
								scrollView.post(new ScrollToBottomRunnable(this, scrollView));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		case DIALOG_GETTING_TRACK_INFO:
			final AudioItem item = gettingTrackInfo;
			if (item != null) {
				SourceType serviceType = item.getSourceType();
				if (serviceType.isLive()) {
					// For a live stream, the track info comes from the stream.
					gettingTrackInfo = item;
					MetadataCallback2 metadataCallback = new MetadataCallback2(this, item);
					LiveInfoTask metadataTask = new LiveInfoTask(metadataCallback);
					trackInfoTask = metadataTask;
					String streamUri = item.getUri();
					metadataTask.execute(streamUri);
				} else {
					gettingTrackInfo = item;
					TrackInfoCallbackTwo trackInfoCallback = new TrackInfoCallbackTwo(this, item);
					// Check the track type.
					if (item.isAsset()) {
						// Read the metadata from the asset file.
						AssetInfoTask assetInfoTask = new AssetInfoTask(trackInfoCallback);
						trackInfoTask = assetInfoTask;
						try {
							String fileUri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A folder "f" and URI "a.mp3" open "f/a.mp3"; without a folder the
							// URI is opened as it stands.
							if (folder != null && !"".equals(folder)) {
								fileUri = folder + "/" + fileUri;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileUri);
							assetInfoTask.execute(afd);
						} catch (IOException e) {
							// On a failed open the task and pending item are cleared and the
							// failure is reported through a posted runnable.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfo = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnableTwo(this, item));
							}
						}
					} else {
						String uri = item.getUri();
						RemoteInfoTask remoteTask = new RemoteInfoTask(trackInfoCallback);
						trackInfoTask = remoteTask;
						remoteTask.execute(uri);
					}
				}
			} else {
				// With no item to fetch, an error toast runnable is posted.
				if (handler != null) {
					handler.post(new ErrorToastRunnable(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only an expandable playlist is refreshed: an EXPANDED status expands again, a SAVED status
	 * reloads with a one-day age limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio115577_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L); // About once per day.
			}
		}
	}

	/**
	 * The list state is kept here and applied in onResume.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	/**
	 * The saved list state is applied only once and then cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView view = getListView();
			view.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/** Saves the Activity's state so it can be restored later.
	 *
	 * @param outState The Bundle that will be passed to onCreate after the
	 * Activity is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save where the user was in the list.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackInfo != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			// Save the ScrollView position.
			ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		// Save the track info for later.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// Make a note of the progress action state.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/** Called when the Activity is becoming visible to the user. */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBar actionBar = this.getSupportActionBar();
		ShareHelper.refreshActionBar(actionBar, actionBarColor);
		playerType = PodcastPreferences.getPlaybackSource(this);
		// Bind to the audio service.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.melsatec.radio.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, android.content.Context.BIND_AUTO_CREATE);
		}
		// Listen for changes from the AudioService.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.broadcast.STATE_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.POSITION_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.TRACK_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		// Listen for results from the SetRingtoneService.
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.melsatec.radio.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		// Listen for the playlist manager's results.
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.Radio115577.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.melsatec.radio.Radio115577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.melsatec.radio.Radio115577.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.melsatec.radio.Radio115577.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.melsatec.radio.Radio115577.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Does nothing until the service is bound and playing this playlist; the connection or a
		// broadcast brings the display up to date later.
		updateNowPlaying();
	}

	/**
	 * Undoes onStart: stops position updates, saves an expandable playlist unless a save is
	 * already running, cancels the playlist task, unbinds, unregisters the receivers and drops
	 * cached views. Clearing trackTitleView makes the next updateNowPlaying rewrite the title.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// The position updates stop with the screen; onStart starts them again.
		if (timeCurrentView != null)
			timeCurrentView.removeCallbacks(positionUpdater);
		// Save the playlist unless it's being saved already.
		if (playlistExpandable && !Radio115577_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		// Stop loading the playlist, if appropriate.
		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}
		// Unlink the service.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		// No longer interested in broadcasts.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Clear references to views to avoid memory leaks.
		trackTitleView = null;
		seekBar = null;
		// Hiding the spinner also clears the pending flag, so no spinner is carried into the next
		// menu.
		hideProgressAction();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
