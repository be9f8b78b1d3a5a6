/*
 * Playlist screen for one set of radio tracks: it shows the tracks in a list, drives playback
 * through a bound AudioService, and gets its playlist either built straight from the track
 * resource arrays or loaded and expanded by the Radio115574_PlaylistManager service. onCreate
 * picks one of those paths, and onStart binds the service and registers three broadcast receivers.
 * Those receivers then push service and manager results back into the views through the static
 * helpers at the end. The playlist and audioService fields are the shared state;
 * isPlayingThisPlaylist compares them and gates most controls. onStop saves an expandable
 * playlist, unbinds, unregisters, and clears the cached views so they are looked up again.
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

public class Radio115574 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugFlag = true;

	/**
	 * Shared by all instances; onCreate asks it to resolve the classic theme for the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	private Radio115574$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheRefreshTask loadTask;
	/**
	 * retainingConfig is true from onRetainNonConfigurationInstance until the next onPause.
	 * refreshSpinning remembers a spinner request made before the refresh menu item existed.
	 * needRefreshAction keeps the refresh item in the options menu. playlistExpandable means the
	 * list comes from the playlist manager rather than straight from the resource arrays. The last
	 * three survive recreation through the instance state.
	 */
	private boolean retainingConfig, refreshSpinning, needRefreshAction,
			playlistExpandable;
	/**
	 * showingTrackInfo is saved with the instance state and decides whether dialog 2 gets filled
	 * in. expandPending asks bindListAdapter to start track 0 once both a playlist and the service
	 * are present; it is cleared in onCreate and by bindListAdapter.
	 */
	boolean showingTrackInfo, expandPending;
	/**
	 * selectedIndex stays -1 until onCreate reads the theme id from ShareHelper. trackInfoScrollY
	 * is the scroll offset of the info dialog's description, kept across recreation.
	 */
	int selectedIndex = -1, trackInfoScrollY;
	/**
	 * Added to list positions to get playlist indexes, and subtracted again when scrolling to the
	 * current track.
	 */
	private int listOffset;
	/**
	 * List scroll state handed from onRestoreInstanceState to onResume, which applies it once and
	 * clears it.
	 */
	private Parcelable listState;
	/**
	 * The list this screen shows. It may differ from the one the service plays, which is what
	 * isPlayingThisPlaylist checks.
	 */
	Playlist playlist;
	CacheStore playlistTask;
	private TextView trackTitleView;
	/**
	 * Looked up only by resetProgress and dropped in onStop, so every user tests it for null.
	 */
	SeekBar seekBar;
	/**
	 * Cached by setCurrentTime; also the view that positionUpdater is posted on.
	 */
	TextView currentTimeView;
	private ImageButton playButton, pauseButton, stopButton;
	private ImageView backgroundImage;
	/**
	 * statusText is the last text given to the title view, kept even when the view is missing so
	 * onSaveInstanceState can store it. The trackInfo fields hold what dialog 2 shows.
	 */
	String statusText, trackInfoTitle, trackInfoAlbum, trackInfoArtist,
			trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Non-null only after onCreateOptionsMenu kept the refresh item; the spinner helpers test it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Null until the service connection sets it, and null again after onDestroy.
	 * isPlayingThisPlaylist is false while it is null, so code behind that test uses it without
	 * checking.
	 */
	AudioService audioService;

	private Radio115574$AudioServiceReceiver audioServiceReceiver;

	private Radio115574$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Track whose details dialog 3 fetches; saved under GettingTrackInfo and restored by onCreate.
	 */
	AudioItem pendingTrack;
	/**
	 * The running info fetch; onDestroy cancels it.
	 */
	TrackInfoTask pendingTask;
	AudioCacheService audioCacheService;
	private View trackInfoView;
	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	PlayerType sourceType = PlayerType.STREAM;
	/**
	 * One toast reused by showStatus, so a new message replaces the text of the last one instead
	 * of creating another toast.
	 */
	private Toast statusToast = null;
	/**
	 * serviceBound decides whether playTrack binds or just refreshes the UI, and onStop clears it
	 * after unbinding.
	 */
	boolean serviceRunning, serviceBound, blinkOn;
	/**
	 * bindRequested stops onStart from binding twice and makes onStop unbind even before the
	 * connection completes. The ringtone, notification, alarm and share flags gate both the
	 * context menu entries and their handlers; only shareEnabled starts true. With
	 * shareMenuEnabled false the share item is removed from the options menu.
	 */
	private boolean bindRequested, ringtoneEnabled, notificationEnabled,
			alarmEnabled, shareEnabled = true, shareMenuEnabled;
	/**
	 * Created with the activity, so it posts to the looper of the thread that constructs it;
	 * onPrepareDialog posts the fallback and error tasks through it.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection(
			this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnectionAlt(
			this);
	/**
	 * Timer for the blinking time display: startBlinking starts it when playback pauses,
	 * stopBlinking stops it.
	 */
	PositionTicker progressTimer = new PositionTicker(
			new ToggleVisibilityTaskAlt(this));
	/**
	 * Posted on currentTimeView one second after updatePlaybackUi sees the service playing; onStop
	 * removes it.
	 */
	Runnable positionUpdater = new ProgressUpdaterAlt(this);

	/**
	 * Sets the repeat mode on the service and on this screen's playlist, then stores it as
	 * REPEAT_MODE in the shared preferences file, mode 0 being MODE_PRIVATE; commit writes
	 * synchronously. A null or empty status skips the toast: the options menu passes null, and the
	 * repeat button passes a message.
	 */
	private void applyRepeatMode(RepeatMode mode, String status) {
		AudioService s = audioService;
		if (s != null)
			s.setRepeatMode(mode);
		Playlist pl = playlist;
		if (pl != null)
			pl.setRepeatMode(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.melsatec.radio.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
						mode.name());
				editor.commit();
			}
		}
		if ((status != null) && (status.length() > 0)) {
			showStatus(status);
		}
	}

	/**
	 * Sets the mode on this screen's playlist and separately on the service's playlist, since the
	 * two can be different objects, then stores it as PLAYLIST_MODE. pl is reset to null so the
	 * service's list is touched only when a service is bound.
	 */
	private void applyShuffleMode(PlaylistMode mode, String status) {
		Playlist pl = playlist;
		if (pl != null)
			pl.setPlaylistMode(mode);
		pl = null;
		AudioService s = audioService;
		if (s != null)
			pl = s.getPlaylist();
		if (pl != null)
			pl.setPlaylistMode(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.melsatec.radio.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						mode.name());
				editor.commit();
			}
		}
		if ((status != null) && (status.length() > 0)) {
			showStatus(status);
		}
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps in the current playlist. The
	 * scroll position saved by saveListPosition is restored each time, as row 0 with offset 0 when
	 * nothing was saved.
	 */
	private void bindListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, this.playlist,
						R.layout.audio_list_row_radio115574));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(this.playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int topIndex = prefs.getInt("listIndex", 0);
				int topOffset = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(topIndex, topOffset);
			}
			// expandPending stays set while the playlist or the service is still missing, so a
			// later call can try again.
			if (this.expandPending) {
				if ((this.playlist != null) && (this.audioService != null)) {
					boolean sameList = this.playlist.matches(audioService.getPlaylist());
					// Auto-starts the first track only when the player is stopped, or when it is
					// paused and the service holds a different list.
					if ((this.audioService.isStopped())
							|| ((this.audioService.isPaused()) && (!sameList))) {
						playTrack(0);
					}
					this.expandPending = false;
				}
			}
		}
	}

	/**
	 * Checks run in order: external storage mounted, a playlist present, a valid index with an
	 * item, the item not a live stream, and a phone when setting a ringtone; the first failure
	 * shows a toast. Otherwise SetRingtoneService is started with the item, the playlist folder
	 * and the type. type must be one of the three RingtoneManager types, because
	 * describeRingtoneType throws for anything else.
	 */
	private void setAsRingtone(int index, int type) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					if (audioItem.getSourceType().isLive()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, describeRingtoneType(type)), Toast.LENGTH_LONG)
								.show();
					} else if ((!isPhoneAvailable())
							&& (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.melsatec.radio.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						intent.putExtra(
								"com.melsatec.radio.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.melsatec.radio.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String t = describeRingtoneType(type);
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, t), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Builds a fresh playlist from the asset folder with the current playback order and repeat
	 * OFF. It hands that playlist to the manager through setCurrentPlaylist before the EXPAND
	 * request starts, and passes the track resource arrays and the JSON file name. The result
	 * comes back as PLAYLIST_EXPANDED or ERROR to the playlist receiver, which stops the spinner
	 * started here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.melsatec.radio.Radio115574.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio115574_PlaylistManager.class);
		Playlist pl = new PlaylistBuilder(this).setAssetFolder(
				"Radio115574/radio_playlist_493574_503402_115574")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();
		// If the builder returns null, the current playlist is rebound unchanged after the toast.
		if (pl != null) {
			Radio115574_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio115574_track_files);
			intent.putExtra(
					"com.melsatec.radio.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio115574_track_titles);
			intent.putExtra(
					"com.melsatec.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio115574_track_descriptions);
			intent.putExtra(
					"com.melsatec.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio115574_track_types);
			intent.putExtra(
					"com.melsatec.radio.PlaylistManager.extra.FILENAME",
					"Radio115574_playlist.json");
			intent.putExtra(
					"com.melsatec.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Prefers this screen's playlist, then the service, then SEQUENTIAL. Called from onCreate,
	 * before the playlist is built and before onStart binds the service, it yields SEQUENTIAL.
	 */
	final PlaylistMode getPlaybackOrder() {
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
	 * Asks the manager to load the saved JSON playlist if it is at most maxAge milliseconds old;
	 * 86400000 is 24 hours. The reply is PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which the
	 * receiver turns into an expand.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.melsatec.radio.Radio115574.PlaylistManager.action.LOAD", null, this,
				Radio115574_PlaylistManager.class);
		intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME",
				"Radio115574_playlist.json");
		intent.putExtra(
				"com.melsatec.radio.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Formats a track as its title, followed by its non-empty artist, album and year in
	 * parentheses, then its URI when showsUri is set, and wraps the result in the listening_to
	 * string. For title Song, artist A and year 1999 the inner text is Song (A, 1999); with only
	 * album B it is Song (B). Without a title the URI, or an empty string, is used; a null track
	 * formats an empty label.
	 */
	private String buildTrackLabel(AudioItem track) {
		String label = "";
		if (track != null) {
			String trackLabel = track.getTitle();
			if ((trackLabel != null) && (trackLabel.length() > 0)) {
				String trackArtist = track.getArtist();
				String trackAlbum = track.getAlbum();
				String trackYear = track.getYear();
				boolean hasArtist = (trackArtist != null)
						&& (trackArtist.length() > 0);
				boolean hasAlbum = (trackAlbum != null)
						&& (trackAlbum.length() > 0);
				boolean hasYear = (trackYear != null) && (trackYear.length() > 0);
				if ((hasArtist) || (hasAlbum) || (hasYear)) {
					trackLabel = trackLabel + " (";
					if (hasArtist) {
						trackLabel = trackLabel + trackArtist;
						if (hasAlbum) {
							trackLabel = trackLabel + ", " + trackAlbum;
						}
						if (hasYear) {
							trackLabel = trackLabel + ", " + trackYear;
						}
					} else if (hasAlbum) {
						trackLabel = trackLabel + trackAlbum;
						if (hasYear) {
							trackLabel = trackLabel + ", " + trackYear;
						}
					} else if (hasYear) {
						trackLabel = trackLabel + trackYear;
					}
					trackLabel = trackLabel + ")";
				}
				// The URI is appended only on the titled path, because an untitled track already
				// uses its URI as the label.
				if (track.showsUri()) {
					if (trackLabel.length() > 0) {
						trackLabel = trackLabel + " ";
					}
					trackLabel = trackLabel + track.getUri();
				}
			} else {
				label = track.getUri();
				if ((label != null) && (label.length() > 0)) {
					trackLabel = track.getUri();
				} else {
					trackLabel = "";
				}
			}
			label = trackLabel;
		}
		label = getString(R.string.listening_to, label);
		return label;
	}

	/**
	 * Without a TelephonyManager the device is treated as having a phone.
	 */
	private boolean isPhoneAvailable() {
		boolean available = true;
		TelephonyManager teleMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (teleMgr != null) {
			// PHONE_TYPE_NONE means the device has no telephony radio, so the ringtone entry and
			// action are refused.
			available = teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return available;
	}

	/**
	 * The share text comes from the service's now-playing text when it has a current track,
	 * skipping the no_track placeholder, with the URI added when the item shows it. Otherwise the
	 * local playlist's current item is formatted. An empty result falls back to the theme name.
	 */
	private Intent buildShareIntent() {
		String subject = "";
		AudioService s;
		if (((s = audioService) != null) && (s.hasCurrentTrack())) {
			String trackLabel = audioService.getNowPlayingText();
			if ((trackLabel != null) && (trackLabel.length() > 0)
					&& (!trackLabel.equals(getString(R.string.no_track)))) {
				subject = getString(R.string.listening_to, trackLabel);
			}
			AudioItem t = audioService.getCurrentItem();
			if ((t != null) && (t.showsUri())) {
				if (subject.length() > 0) {
					subject = subject + " ";
				}
				subject = subject + t.getUri();
			}
		} else if ((playlist != null)
							 && (playlist.getCurrentIndex() != -1)) {
			// Reached only when the local playlist has a current index other than -1.
			AudioItem trackItem = playlist.getCurrentItem();
			subject = buildTrackLabel(trackItem);
		}
		if (subject.length() == 0) {
			String activityTitle = ShareHelper.getThemeName(this, this.selectedIndex);
			subject = getString(R.string.listening_to, activityTitle);
		}
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", subject);
		return intent;
	}

	/**
	 * Spins the refresh item now if it exists; otherwise refreshSpinning defers the request until
	 * onCreateOptionsMenu finds the item.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}

	/**
	 * Also clears any deferred request, so a later menu creation does not start spinning.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshSpinning = false;
	}

	/**
	 * False when either side is missing; otherwise Playlist.matches decides.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean result = false;
		if ((audioService != null) && (playlist != null)) {
			result = playlist.matches(audioService.getPlaylist());
		}
		return result;
	}

	/**
	 * Sets the local playlist's current index first. getListAdapter must already be set, since its
	 * item is read without a null check. The service gets this playlist and autoplay off before
	 * the play action with the index starts. Clearing trackTitleView makes updatePlaybackUi
	 * rewrite the title. Without a binding the service is bound here; otherwise the UI is
	 * refreshed at once.
	 */
	private void playTrack(int index) {
		Playlist pl = playlist;
		if (pl != null) {
			pl.setCurrentIndex(index);
		}
		AudioService service = audioService;
		if (((AudioItem) getListAdapter().getItem(index) != null) && (service != null)) {
			service.setPlaylist(playlist);
			service.syncPlaylist();
			service.setAutoPlay(false);
			Intent intent = new Intent(service.getPlayAction(), null, this,
					service.getClass());
			intent.putExtra("com.melsatec.radio.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Stores the first visible row and its pixel top, 0 when no row is laid out, which
	 * bindListAdapter restores. The playlist's player state and current track are stored alongside
	 * when a playlist exists.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		View firstRow = getListView().getChildAt(0);
		if (firstRow != null)
			listTop = firstRow.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * setCurrentPlaylist must run before the SAVE request starts, because the request itself
	 * carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.melsatec.radio.Radio115574.PlaylistManager.action.SAVE", null, this,
				Radio115574_PlaylistManager.class);
		intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME",
				"Radio115574_playlist.json");
		Radio115574_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Looks the view up once and caches it; a missing view makes the call do nothing.
	 */
	private void setCurrentTime(String time) {
		TextView ctv = currentTimeView;
		if (ctv == null) {
			ctv = (TextView) findViewById(R.id.time_current);
			currentTimeView = ctv;
		}
		if (ctv != null) {
			ctv.setText(time);
		}
	}

	/**
	 * statusText is recorded before the view lookup, so it is kept even when the layout has no
	 * title view.
	 */
	private void setTrackTitle(String statusText) {
		this.statusText = statusText;
		TextView tv = trackTitleView;
		if (tv == null) {
			tv = (TextView) findViewById(R.id.track_title);
			trackTitleView = tv;
		}
		if (tv != null)
			tv.setText(statusText);
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showStatus(String status) {
		if ((status != null) && (status.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			Toast t = statusToast;
			if (t != null) {
				t.setText(status);
				t.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
	 * any other value.
	 */
	private String describeRingtoneType(int type) {
		String name;
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Does nothing unless the service plays this playlist. The title is rewritten only when
	 * trackTitleView is null, as it is after playTrack or onStop. A position of -1 shows 0:00, and
	 * no current track also shows 0:00.
	 */
	final void updatePlaybackUi() {
		AudioService service = audioService;
		if ((service != null) && (isPlayingThisPlaylist())) {
			if (service.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(service.getNowPlayingText());
				}
				int position = service.getPosition();
				if (position != -1) {
					setCurrentTime(TextFormats.formatDuration(position));
				} else {
					setCurrentTime("0:00");
				}
				// Removing pending callbacks first keeps at most one positionUpdater queued,
				// however often this runs.
				if (service.isPlaying()) {
					TextView ctv = currentTimeView;
					if (ctv != null) {
						ctv.removeCallbacks(positionUpdater);
						ctv.postDelayed(positionUpdater, 1000L);
					}
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(service.isPlaying());
		}
	}

	/**
	 * Pause is shown only if this playlist is the one playing, whatever the caller passes.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = (playing) && (isPlayingThisPlaylist());
		ImageButton play = playButton;
		if (play == null) {
			play = (ImageButton) findViewById(R.id.play);
			playButton = play;
		}
		if (play != null) {
			if (showPause) {
				play.setVisibility(View.GONE);
			} else {
				play.setVisibility(View.VISIBLE);
			}
		}
		ImageButton pause = pauseButton;
		if (pause == null) {
			pause = (ImageButton) findViewById(R.id.pause);
			pauseButton = pause;
		}
		if (pause != null) {
			if (showPause) {
				pause.setVisibility(View.VISIBLE);
			} else {
				pause.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
	}

	/**
	 * The helper runs before super, which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons by sending intents to the service, or by moving the local
	 * playlist cursor when the service plays another list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			AudioService service;
			switch (v.getId()) {
			case R.id.play:
				// Play sends this playlist to the service and starts at its current index, or at 0
				// when there is no playlist.
				if ((service = audioService) != null) {
					service.setPlaylist(playlist);
					service.syncPlaylist();
					Intent intent = new Intent(
							service.getPlayAction(), null, this,service.getClass());
					int startIndex = 0;
					Playlist playlist = this.playlist;
					if (playlist != null) {
						startIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.melsatec.radio.extra.TRACK_INDEX", startIndex);
					intent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
				break;
			case R.id.pause:
				if ((service = audioService) != null) {
					Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if ((service = audioService) != null) {
					Intent intent = new Intent(service.getStopAction(), null, this,service.getClass());
					startService(intent);
				}
				break;
			// When another list is playing, previous and next only move this playlist's cursor and
			// redraw the list; nothing starts playing.
			case R.id.prev:
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Toggles between SEQUENTIAL and SHUFFLE based on what getPlaybackOrder reports.
				if (getPlaybackOrder() == PlaylistMode.SEQUENTIAL) {
					applyShuffleMode(PlaylistMode.SHUFFLE,getString(R.string.audio_shuffle_is_on));
				} else {
					applyShuffleMode(PlaylistMode.SEQUENTIAL,getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist the mode
				// reads as OFF, so a tap sets ONE_TRACK.
				RepeatMode repeatMode = (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF);
				switch (repeatMode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK,getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS,getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF,getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Item ids are list positions set by onCreateContextMenu; adding listOffset gives the playlist
	 * index. The group id picks the action. An unknown group returns super's answer at once, and
	 * an id of -1 also goes to super; every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int index = item.getItemId();
		boolean handled;
		if (index != -1) {
			index += listOffset;
			String trackFilename;
			AudioItem trackItem;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			// The share text is the formatted track label, or the theme name when that label is
			// empty.
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						trackItem = playlist.getItem(index);
						if (trackItem != null) {
							String trackLabel = buildTrackLabel(trackItem);
							String subject;
							if (trackLabel.length() > 0) {
								subject = trackLabel;
							} else {
								String activityTitle = ShareHelper.getThemeName(this,
										selectedIndex);
								subject = getString(R.string.listening_to,activityTitle);
							}
							String body = subject;
							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT", body);
						} else {
							Toast.makeText(this,R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Remembers the track and shows dialog 3, whose onPrepareDialog starts the info fetch.
			case 6:
				if ((playlist != null) && ((trackItem = playlist.getItem(index)) != null)) {
					trackItem.getSourceType().isLive();
					pendingTrack = trackItem;
					showDialog(3);
				}
				break;
			// Groups 11 and 12 download a cacheable, non-live track, with autoplay on and off
			// respectively. Without a connected cache service the same request goes out as a
			// DOWNLOAD intent.
			case 11:
				if ((playlist != null) && ((trackItem = playlist.getItem(index)) != null)
						&& (trackItem.isCacheable())
						&& (!trackItem.getSourceType().isLive())) {
					if (audioCacheService != null) {
						audioCacheService.download(trackItem.getUri(), false, true);
					} else {
						Intent intent = new Intent(
								"com.melsatec.radio.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);

						intent.putExtra("com.melsatec.radio.extra.FROM_URI",
								trackItem.getUri());
						intent.putExtra("com.melsatec.radio.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
				break;
			case 12:
				if (playlist != null) {
					trackItem = playlist.getItem(index);
					if ((trackItem != null) && (trackItem.isCacheable())
							&& (!trackItem.getSourceType().isLive())) {
						if (audioCacheService != null) {
							audioCacheService.download(trackItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.melsatec.radio.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.melsatec.radio.extra.FROM_URI",
									trackItem.getUri());
							intent.putExtra("com.melsatec.radio.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs a connected cache service; there is no intent path.
			case 13:
				if ((playlist != null) && (audioCacheService != null)
						&& ((trackItem = playlist.getItem(index)) != null)) {
					audioCacheService.cancelDownload(trackItem.getUri());
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Pause and stop act only when the service plays this playlist and the item is its
			// current track.
			case 16:
				if ((audioService != null) && (playlist != null)
						&& (playlist.matches(audioService.getPlaylist()))
						&& (playlist.isCurrentIndex(index))) {
					audioService.syncPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				if ((audioService != null) && (playlist != null)
						&& (playlist.matches(audioService.getPlaylist()))
						&& (playlist.isCurrentIndex(index))) {
					audioService.syncPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				break;
			// For the current track of the playing list, the service position and the cached
			// progress are reset. For any other track only the cached progress is reset, and only
			// with a cache service. The list is redrawn when something was reset.
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean refresh = false;
					if ((playlist.matches(audioService.getPlaylist()))
							&& (playlist.isCurrentIndex(index))) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							trackFilename = playlist.getUri(index);
							audioCacheService.setProgress(trackFilename, 0);
						}
						refresh = true;
					} else if (audioCacheService != null) {
						trackFilename = playlist.getUri(index);
						audioCacheService.setProgress(trackFilename, 0);
						refresh = true;
					}
					if (refresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached copy directly, or through a DELETE intent when the cache service
			// is not connected.
			case 19:
				if ((playlist != null) && ((trackItem = playlist.getItem(index)) != null)) {
					trackFilename = trackItem.getUri();
					if (audioCacheService != null) {
						audioCacheService.deleteCache(trackFilename);
					} else {
						Intent intent = new Intent(
								"com.melsatec.radio.AudioCache.action.DELETE",
								null, getApplicationContext(),
								AudioCacheService.class);
						intent.putExtra(
								"com.melsatec.radio.extra.FROM_URI",
								trackFilename);
						startService(intent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the player controls into the stub, wires the buttons, applies the theme and
	 * background, restores saved state, and then chooses how the playlist is obtained.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub playerControls = (ViewStub) findViewById(R.id.music_controls);
		TextView trackTitle;
		if (playerControls != null) {
			playerControls.setLayoutResource(R.layout.radio_controls);
			playerControls.setInflatedId(View.NO_ID);
			View controls = playerControls.inflate();
			// A stub that inflates to nothing is hidden.
			if (controls == null) {
				playerControls.setVisibility(View.GONE);
			} else {
				trackTitle = (TextView) controls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						int trackTitleColor = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(trackTitleColor);
					} catch (IllegalArgumentException iae) {
						// the layout's own text color stays
					}
				}
			}
		}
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
		// Resolved only once, while still -1.
		if (selectedIndex == -1) {
			selectedIndex = ShareHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ShareHelper.setupActionBar(bar, false, themeHelper.resolveTheme(this,"classic"));
			ShareHelper.applyTheme(this, bar, selectedIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		boolean pendingTrackInfo;
		this.backgroundImage = ((ImageView) findViewById(R.id.background_image));
		if (this.backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(this.backgroundImage, getResources(), R.drawable.radio115574_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			int frostingColor = 2134061875;
			frosting.setBackgroundColor(frostingColor);
		}
		// pendingTrackInfo is true when an info fetch was in progress or the info dialog was open.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			pendingTrackInfo = (this.pendingTrack != null) ? true : this.showingTrackInfo;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}

			this.refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			pendingTrackInfo = false;
		}
		this.expandPending = false;

		// With the manager idle, a non-expandable playlist is built directly from the resource
		// arrays and bound, while an expandable one is loaded from the saved JSON: up to 24 hours
		// old, or with a maximum age of 0 when track info is showing or pending. With the manager
		// busy, its reply reaches the playlist receiver, so only the flags are set here and the
		// spinner is shown if it is expanding.
		if (!Radio115574_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this,R.array.Radio115574_track_types,R.array.Radio115574_track_files);
			if (!this.playlistExpandable) {
				this.playlist = new PlaylistBuilder(this).setAssetFolder("Radio115574/radio_playlist_493574_503402_115574").setTrackArrays(this,R.array.Radio115574_track_files,R.array.Radio115574_track_titles,R.array.Radio115574_track_descriptions,R.array.Radio115574_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaybackOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(getClass().getName()).build();

				bindListAdapter(listView);
			} else {
				this.needRefreshAction = true;
				long maxAge = (!this.showingTrackInfo) && (!pendingTrackInfo) ? 86400000L : 0L;
				loadPlaylist(maxAge);
			}
		} else {
			// On a fresh start there is no saved flag, so expandability is computed here.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this,R.array.Radio115574_track_types,R.array.Radio115574_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Radio115574_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
		setVolumeControlStream(3);
		ActivityLifecycleHelper.onCreate(this);
		ActivityBootstrap.init(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	/**
	 * Entries carry the adapter position as their item id; onContextItemSelected adds listOffset
	 * again. No entries are added for an invalid index, and the ringtone entry also needs a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + this.listOffset;
		Playlist pl = this.playlist;
		if ((pl != null) && (pl.isValidIndex(index))) {
			AudioItem track = playlist.getItem(index);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if ((this.ringtoneEnabled) && (isPhoneAvailable())) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 keeps its inflated view in trackInfoView so onPrepareDialog can fill it. Dialog 3
	 * is the progress dialog shown while details load.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case 2:
			this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogOkListenerAlt(this)).setOnCancelListener(new DismissCancelListenerAlt(this));
			AlertDialog dlg = builder.create();
			dialog = dlg;
			break;
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadListenerAlt(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share intent is built from the current track each time the menu is created. The refresh
	 * item is kept only when needRefreshAction is set, and a deferred spinner request is applied
	 * once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (this.shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);

			if (this.refreshSpinning) {
				showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info fetch with interruption and drops the service, the pending track and the
	 * background drawables; unbinding already happened in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService s = this.audioService;
		if (this.pendingTask != null) {
			this.pendingTask.cancel(true);
			this.pendingTask = null;
		}
		this.pendingTrack = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	/**
	 * Tapping a row plays it; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = this.listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Options this switch does not consume go to ShareHelper and then to super. The shuffle cases
	 * apply the mode but leave handled false, and the repeat cases count as handled only when a
	 * playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean handled = false;
		switch (itemId) {
		case R.id.stop:
			if (this.audioService != null) {
				startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			applyShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		// Scrolls to the service's current track when it plays this list and that index is at
		// least listOffset; with offset 0 and current index 5, row 5 is selected. Otherwise a
		// toast says there is no current track.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService s = audioService;
				if (isPlayingThisPlaylist() && s.getPlaylist().getCurrentIndex() >= listOffset) {
					getListView().setSelection(s.getPlaylist().getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) {
			handled = ShareHelper.handleMenuItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saving the list position on every pause lets bindListAdapter restore it.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		this.retainingConfig = false;
	}

	/**
	 * Dialog 2 is filled from the trackInfo fields; dialog 3 starts the fetch that supplies them.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			// Each field shows its heading, divider and text when non-empty and hides all three
			// otherwise; an empty title shows track_has_no_title instead.
			if (this.showingTrackInfo) {
				View view = this.trackInfoView;
				if (view != null) {
					TextView trackTitle = (TextView) view
							.findViewById(R.id.title_text);
					if (trackTitle != null) {
						if ((this.trackInfoTitle != null)
								&& (this.trackInfoTitle.length() > 0)) {
							trackTitle.setText(this.trackInfoTitle);
						} else {
							trackTitle.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistLabel = view.findViewById(R.id.artist_heading);
					View artistDivider = view.findViewById(R.id.artist_line);
					TextView trackArtist = (TextView) view
							.findViewById(R.id.artist_text);
					if ((this.trackInfoArtist != null)
							&& (this.trackInfoArtist.length() > 0)) {
						if (artistLabel != null) {
							artistLabel.setVisibility(View.VISIBLE);
						}
						if (artistDivider != null) {
							artistDivider.setVisibility(View.VISIBLE);
						}
						if (trackArtist != null) {
							trackArtist.setText(this.trackInfoArtist);
							trackArtist.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistLabel != null) {
							artistLabel.setVisibility(View.GONE);
						}
						if (artistDivider != null) {
							artistDivider.setVisibility(View.GONE);
						}
						if (trackArtist != null) {
							trackArtist.setVisibility(View.GONE);
						}
					}
					View albumLabel = view.findViewById(R.id.album_heading);
					View albumDivider = view.findViewById(R.id.album_line);
					TextView trackAlbum = (TextView) view
							.findViewById(R.id.album_text);
					if ((this.trackInfoAlbum != null)
							&& (this.trackInfoAlbum.length() > 0)) {
						if (albumLabel != null) {
							albumLabel.setVisibility(View.VISIBLE);
						}
						if (albumDivider != null) {
							albumDivider.setVisibility(View.VISIBLE);
						}
						if (trackAlbum != null) {
							trackAlbum.setText(this.trackInfoAlbum);
							trackAlbum.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumLabel != null) {
							albumLabel.setVisibility(View.GONE);
						}
						if (albumDivider != null) {
							albumDivider.setVisibility(View.GONE);
						}
						if (trackAlbum != null) {
							trackAlbum.setVisibility(View.GONE);
						}
					}
					View yearLabel = view.findViewById(R.id.year_heading);
					View yearDivider = view.findViewById(R.id.year_line);
					TextView trackYear = (TextView) view
							.findViewById(R.id.year_text);
					if ((this.trackInfoYear != null)
							&& (this.trackInfoYear.length() > 0)) {
						if (yearLabel != null) {
							yearLabel.setVisibility(View.VISIBLE);
						}
						if (yearDivider != null) {
							yearDivider.setVisibility(View.VISIBLE);
						}
						if (trackYear != null) {
							trackYear.setText(this.trackInfoYear);

							trackYear.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearLabel != null) {
							yearLabel.setVisibility(View.GONE);
						}
						if (yearDivider != null) {
							yearDivider.setVisibility(View.GONE);
						}
						if (trackYear != null) {
							trackYear.setVisibility(View.GONE);
						}
					}
					View shoutcastLabel = view.findViewById(R.id.shoutcast_heading);
					View shoutcastDivider = view.findViewById(R.id.shoutcast_line);
					TextView trackShoutcast = (TextView) view.findViewById(R.id.shoutcast_text);
					if ((this.trackInfoShoutcast != null)
							&& (this.trackInfoShoutcast.length() > 0)) {
						if (shoutcastLabel != null) {
							shoutcastLabel.setVisibility(View.VISIBLE);
						}
						if (shoutcastDivider != null) {
							shoutcastDivider.setVisibility(View.VISIBLE);
						}
						if (trackShoutcast != null) {
							trackShoutcast.setText(this.trackInfoShoutcast);

							trackShoutcast.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastLabel != null) {
							shoutcastLabel.setVisibility(View.GONE);
						}
						if (shoutcastDivider != null) {
							shoutcastDivider.setVisibility(View.GONE);
						}
						if (trackShoutcast != null) {
							trackShoutcast.setVisibility(View.GONE);
						}
					}
					View descriptionLabel = view.findViewById(R.id.description_heading);
					View descriptionDivider = view.findViewById(R.id.description_line);
					TextView trackDescription = (TextView) view.findViewById(R.id.description_text);
					if ((this.trackInfoDescription != null)
							&& (this.trackInfoDescription.length() > 0)) {
						if (descriptionLabel != null) {
							descriptionLabel.setVisibility(View.VISIBLE);
						}
						if (descriptionDivider != null) {
							descriptionDivider.setVisibility(View.VISIBLE);
						}
						if (trackDescription != null) {
							trackDescription.setText(this.trackInfoDescription);
							trackDescription.setVisibility(View.VISIBLE);
							ScrollView sv = (ScrollView) view
									.findViewById(R.id.scrollview);
							if (sv != null) {
								sv.post(new ScrollToPositionTaskAlt(this, sv));
							}
						}
					} else {
						if (descriptionLabel != null) {
							descriptionLabel.setVisibility(View.GONE);
						}
						if (descriptionDivider != null) {
							descriptionDivider.setVisibility(View.GONE);
						}
						if (trackDescription != null) {
							trackDescription.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		case 3:
			// Live tracks use LiveInfoTask on the URI, assets use AssetInfoTask on a file
			// descriptor, and anything else uses RemoteInfoTask on the URI. The task is kept in
			// pendingTask so onDestroy can cancel it.
			if (this.pendingTrack != null) {
				AudioItem track;
				if (this.pendingTrack.getSourceType().isLive()) {
					track = this.pendingTrack;
					this.pendingTrack = track;
					MetadataCallback cb = new MetadataCallback(this,track);
					LiveInfoTask task = new LiveInfoTask(cb);
					this.pendingTask = task;
					task.execute(new String[] {track.getUri() });
				} else {
					track = this.pendingTrack;
					this.pendingTrack = track;
					TrackInfoCallbackAlt cb = new TrackInfoCallbackAlt(this, track);
					if (track.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(cb);
						this.pendingTask = task;
						try {
							String trackFilename = track.getUri();
							// Asset paths are relative to the playlist folder: folder F and URI
							// a.mp3 open F/a.mp3. An empty or missing folder leaves the URI as it
							// is.
							String trackFolder = this.playlist != null ? this.playlist.getFolder() : null;
							if ((trackFolder != null)
									&& (!"".equals(trackFolder))) {
								trackFilename = trackFolder + "/" + trackFilename;
							}

							AssetFileDescriptor afd = getAssets().openFd(trackFilename.toString());
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// When the asset cannot be opened, the pending state is cleared and a
							// fallback task is posted instead.
							e.printStackTrace();
							this.pendingTask = null;
							this.pendingTrack = null;
							if (this.mainHandler != null) {
								this.mainHandler.post(new TrackInfoFallbackTaskAlt(this,track));
							}
						}

					} else {
						RemoteInfoTask task = new RemoteInfoTask(cb);
						this.pendingTask = task;
						task.execute(new String[] { track.getUri() });
					}
				}
			} else {
				// Without a pending track, the error task is posted.
				if (this.mainHandler != null) {
					this.mainHandler.post(new TrackInfoErrorTaskAlt(this));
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
	 * Only for expandable playlists: a manager status of EXPANDED expands again, SAVED reloads
	 * with the 24-hour limit, and any other status changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio115574_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Held until onResume applies it to the list view.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);
		this.listState = outState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Stores the keys that onCreate reads back. The info scroll offset is refreshed from the
	 * scroll view and stored only while the info dialog is shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingTrack);
		}
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo) {
			View view = this.trackInfoView;
			if (view != null) {
				View sv = view.findViewById(R.id.scrollview);
				if (sv != null) {
					this.trackInfoScrollY = sv.getScrollY();
					outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				this.refreshSpinning);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds the service with the START action and registers the three receivers, each only when
	 * not already registered, so a second onStart without onStop registers nothing twice.
	 * updatePlaybackUi does nothing until the service is connected and playing this list.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ShareHelper.refreshActionBar(getSupportActionBar(), this.selectedIndex);
		this.sourceType = PodcastPreferences.getPlaybackSource(this);
		if ((!this.serviceBound) && (!this.bindRequested)) {
			this.bindRequested = true;
			Intent intent = new Intent("com.melsatec.radio.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);
			bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.broadcast.STATE_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.POSITION_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.TRACK_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Radio115574$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		if (this.setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.melsatec.radio.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.setRingtoneReceiver = new Radio115574$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				registerReceiver(this.setRingtoneReceiver, filter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.Radio115574.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.melsatec.radio.Radio115574.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.melsatec.radio.Radio115574.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.melsatec.radio.Radio115574.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.melsatec.radio.Radio115574.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new Radio115574$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		updatePlaybackUi();
	}

	/**
	 * An expandable playlist is saved unless the manager is already saving or expanding. The
	 * service is unbound when it is bound or merely requested. All three receivers are
	 * unregistered and nulled so onStart registers them again. The cached title and seek bar views
	 * are dropped and the spinner is stopped.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// The position updates stop with the screen; onStart starts them again.
		if (currentTimeView != null)
			currentTimeView.removeCallbacks(positionUpdater);
		if ((this.playlistExpandable)
				&& (!Radio115574_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		if (this.serviceBound || this.bindRequested) {
			unbindService(this.playerConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		this.trackTitleView = null;
		this.seekBar = null;
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService s = this.audioService;
	}

	// Static helpers used by the receivers and callbacks of this activity.

	static String formatPosition(int position) {
		return TextFormats.formatDuration(position);
	}

	static void bindList(Radio115574 radio, ListView list) {
		radio.bindListAdapter(list);
	}

	static boolean seekBarEnabled() {
		return false;
	}

	/**
	 * True only with a connected cache service, a non-empty URI, and an existing file at the path
	 * the service gives for it.
	 */
	static boolean isCached(Radio115574 radio, String uri) {
		return (radio.audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(radio.audioCacheService.getFilePath(uri)).exists();
	}

	// Hands the given playlist to the audio service, keeping the current track position.
	static void syncServicePlaylist(Radio115574 radio, Playlist newPlaylist) {
		// Nothing happens without a bound service and a new playlist. A service with no list just
		// receives the new one. If the service holds this screen's very list, only the player
		// state is copied before handing over. A service list that does not match the new one is
		// left in place. Otherwise the old current index is kept when its item is the service's
		// current item, else that item is searched in the new list by item, then by URI; found at
		// 7 sets index 7, and not found gives -1, which leaves the index alone.
		if ((radio.audioService != null) && (newPlaylist != null)) {
			Playlist serviceOldPlaylist = radio.audioService.getPlaylist();
			if (serviceOldPlaylist != null) {
				if (!serviceOldPlaylist.isIdentical(radio.playlist)) {
					if (!serviceOldPlaylist.matches(newPlaylist)) {
						return;
					}
					int index = serviceOldPlaylist.getCurrentIndex();
					if ((index == -1)
							|| (!AudioItem.isSame(serviceOldPlaylist.getItem(index),
									radio.audioService.getCurrentItem()))) {
						AudioItem trackItem = radio.audioService.getCurrentItem();
						if (trackItem != null) {
							index = newPlaylist.indexOf(trackItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(trackItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.syncPlaylist();
		}
	}

	static void showPlayPause(Radio115574 radio, boolean playing) {
		radio.updatePlayPauseButtons(playing);
	}

	static boolean timeDisplayEnabled() {
		return true;
	}

	static boolean nowPlayingTextEnabled() {
		return true;
	}

	/**
	 * The clear helpers below null one field and return the value it now holds.
	 */
	static AudioItem clearPendingTrack(Radio115574 radio) {
		radio.pendingTrack = null;
		return null;
	}

	static boolean audioCacheEnabled() {
		return false;
	}

	static int resetTrackInfoScroll(Radio115574 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * The playlist receiver gives every loaded or expanded playlist this repeat mode, whatever
	 * REPEAT_MODE holds in the preferences.
	 */
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearPendingTask(Radio115574 radio) {
		radio.pendingTask = null;
		return null;
	}

	static void showTrackTitle(Radio115574 radio, String text) {
		radio.setTrackTitle(text);
	}

	static void showCurrentTime(Radio115574 radio, String time) {
		radio.setCurrentTime(time);
	}

	/**
	 * Acts only when both the timer and the time view exist, and leaves the view visible after
	 * stopping the timer.
	 */
	static void stopBlinking(Radio115574 radio) {
		if ((radio.progressTimer != null) && (radio.currentTimeView != null)) {
			radio.progressTimer.stop();
			radio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The only place the seek bar is looked up; the time text is reset even without a seek bar.
	 */
	static void resetProgress(Radio115574 radio) {
		if (radio.seekBar == null) {
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setCurrentTime("0:00");
	}

	static void startBlinking(Radio115574 radio) {
		if (radio.progressTimer != null) {
			radio.progressTimer.start();
		}
	}

	static void playFirstTrack(Radio115574 radio) {
		radio.playTrack(0);
	}

	static boolean clearExpandPending(Radio115574 radio) {
		radio.expandPending = false;
		return false;
	}

	static CacheStore clearPlaylistTask(Radio115574 radio) {
		radio.playlistTask = null;
		return null;
	}
}
