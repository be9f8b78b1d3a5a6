/*
 * Shows a fixed radio playlist, binds to AudioService for playback, and drives the playlist
 * manager and cache services through intents. Their broadcasts come back through three receivers
 * registered in onStart and removed in onStop. An expandable playlist is loaded or expanded by
 * Radio115684_PlaylistManager and handed over through its static current-playlist slot before a
 * receiver adopts it; otherwise the playlist is built straight from resource arrays. Fields are
 * package-visible so the receivers and connection helpers can change them, and views are found
 * lazily and cleared in onStop so they are looked up again.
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

public class Radio115684 extends SherlockListActivity implements View.OnClickListener {

	private static boolean sDebugFlag = true;

	private static ThemeHelper sThemeHelper = new ThemeHelper();

	/**
	 * The value -1 means not yet resolved; onCreate then asks ShareHelper for the theme.
	 */
	int themeId = -1;
	/**
	 * The list shown on screen, which may not match the service's playlist; most playback actions
	 * first check isPlayingCurrentPlaylist for that reason.
	 */
	Playlist playlist;
	PlayerType playerMode = PlayerType.STREAM;

	private MenuItem refreshMenuItem;

	private View trackInfoView;
	/**
	 * The last text passed to setTrackTitle, kept across rotation under StatusText. The receiver
	 * compares it with the no_track string to decide whether a stop should blank the title.
	 */
	String statusText;
	boolean showingTrackInfo;
	/**
	 * These values fill dialog 2. Each optional one hides its heading, line and text when it is
	 * null or empty, and all of them are saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The track whose details dialog 3 is fetching. Context group 6 sets it, and it is cleared
	 * when the asset lookup fails or the activity is destroyed.
	 */
	AudioItem trackInfoItem;
	/**
	 * The scroll offset of the details view. It is read from the view on save and reapplied by
	 * TrackInfoScrollRestorer when the dialog is prepared.
	 */
	int trackInfoScrollY;
	TrackInfoTask trackInfoTask;

	/**
	 * When this is null, updatePlaybackUi also resets the title from the service, so playTrack and
	 * onStop null it to force a title refresh.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	CacheStore cacheStore;
	TextView currentTimeView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Each receiver is non-null exactly while it is registered: onStart creates and registers it
	 * only when null, and onStop unregisters and nulls it.
	 */
	private Radio115684$AudioServiceReceiver audioServiceReceiver;
	private Radio115684$SetRingtoneReceiver setRingtoneReceiver;
	private Radio115684$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * One toast is reused for all status messages, with its text replaced on each call rather than
	 * a new toast made each time.
	 */
	private Toast statusToast = null;

	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Marks a bindService call whose connection may not have arrived yet. It keeps onStart from
	 * binding twice, and either flag makes onStop unbind.
	 */
	private boolean bindRequested = false;

	AudioCacheService audioCacheService;
	boolean cacheServiceBound;

	/**
	 * Set when refresh progress is requested before the options menu exists; onCreateOptionsMenu
	 * then shows it. The value is kept across rotation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the options menu keeps its refresh item; it is true only for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private boolean retainingInstance;
	boolean needsInitialScroll;
	/**
	 * The list view state captured on save, reapplied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * These flags decide which context-menu entries are offered and acted on; the ringtone entry
	 * also needs telephony before it is offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;

	private boolean showShareAction = false;

	/**
	 * Added to list positions to get playlist indices in the context menu, in clicks and in
	 * goto-current-track.
	 */
	private int listOffset;
	private TrackInfoTask loadingTask;

	/**
	 * Lets onPrepareDialog post its error notices so they run after it returns.
	 */
	private final Handler uiHandler = new Handler();
	boolean blinkOn = false;

	private int displayRotation = -1;

	/**
	 * Applies the mode to whichever of the service and the screen playlist exist, then stores its
	 * enum name under REPEAT_MODE with a synchronous commit. A null or empty message skips the
	 * toast, which is how the options menu calls it.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String statusMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.melsatec.radio.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}
		if (statusMsg != null && statusMsg.length() > 0) {
			showStatus(statusMsg);
		}
	}

	/**
	 * Builds the title, then a parenthesised, comma-separated list of whichever getArtist,
	 * getAlbum and getYear values are non-empty, then the URI when showsUri is set, all inside the
	 * listening_to string. For example, title Song, artist A, empty album and year 1999 give Song
	 * (A, 1999). With no title the bare URI is used, and a null item gives an empty argument.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";
		if (audioItem != null) {
			nowPlaying = audioItem.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String album = audioItem.getArtist();
				String year = audioItem.getAlbum();
				String shoutcastMetadata = audioItem.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				boolean hasShoutcastMetadata = shoutcastMetadata != null
						&& shoutcastMetadata.length() > 0;
				if (hasAlbum || hasYear || hasShoutcastMetadata) {
					nowPlaying += " (";
					if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
						if (hasShoutcastMetadata) {
							nowPlaying += ", " + shoutcastMetadata;
						}
					} else {
						if (hasYear) {
							nowPlaying += year;
							if (hasShoutcastMetadata) {
								nowPlaying += ", " + shoutcastMetadata;
							}
						} else {
							if (hasShoutcastMetadata) {
								nowPlaying += shoutcastMetadata;
							}
						}
					}
					nowPlaying += ")";
				}
				// The URI follows after a single space, or stands alone if nothing came before it.
				if (audioItem.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			} else {
				String trackName = audioItem.getUri();
				if (trackName == null || trackName.length() <= 0) {
					nowPlaying = "";
				} else {
					nowPlaying = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index holds an
	 * item, the item is not a live stream, and telephony is present for ringtones. Each failed
	 * check shows its own long toast. Only when all pass does SetRingtoneService start, with the
	 * item, the playlist folder and the type. getRingtoneTypeName throws for any type other than
	 * the three RingtoneManager ones.
	 */
	private void setTrackAsSound(int position, int type) {
		String externalStorageState = Environment.getExternalStorageState();
		AudioItem selectedItem;

		// mounted is the value Environment.MEDIA_MOUNTED reports when external storage is usable.
		if (!"mounted".equals(externalStorageState)) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
		} else {
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					selectedItem = playlist.getItem(position);
				} else {
					selectedItem = null;
				}
				if (selectedItem != null) {
					Intent setRingtoneIntent;
					if (selectedItem.getSourceType().isLive()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						// Only ringtones need a phone radio.
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							setRingtoneIntent = new Intent(this,
									SetRingtoneService.class);
							setRingtoneIntent.putExtra(
									"com.melsatec.radio.SetRingtoneService.AUDIO_ITEM",
									selectedItem);
							setRingtoneIntent
									.putExtra(
											"com.melsatec.radio.SetRingtoneService.AUDIO_FOLDER",
											playlist.getFolder());
							setRingtoneIntent
									.putExtra(
											"com.melsatec.radio.SetRingtoneService.RINGTONE_TYPE",
											type);
							startService(setRingtoneIntent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
		return;
	}

	/**
	 * Unlike repeat, shuffle is set on the service's own playlist object rather than through a
	 * service setter; it is then stored under PLAYLIST_MODE.
	 */
	private void applyShuffleMode(PlaylistMode shuffleMode, String statusMsg) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(shuffleMode);
		}

		SharedPreferences prefs = getSharedPreferences(
				"com.melsatec.radio.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
				prefsEditor.commit();
			}
		}
		if (statusMsg != null && statusMsg.length() > 0) {
			showStatus(statusMsg);
		}
	}

	/**
	 * Null or empty text shows nothing; otherwise the shared toast is created on first use and its
	 * text replaced.
	 */
	private void showStatus(String statusText) {
		if (statusText != null && statusText.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(statusText);
				statusToast.show();
			}
		}
	}

	/**
	 * Selects the track in the screen playlist, gives that playlist to the service, and sends the
	 * service's play action with TRACK_INDEX. Nothing is sent when the adapter has no item at that
	 * index or audioService is still null.
	 */
	void playTrack(int trackIndex) {
		Intent audioServiceIntent;

		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		if ((AudioItem) getListAdapter().getItem(trackIndex) != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setAutoPlay(false);

				audioServiceIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				audioServiceIntent.putExtra(
						"com.melsatec.radio.extra.TRACK_INDEX", trackIndex);
				startService(audioServiceIntent);
				// Clearing the cached view makes updatePlaybackUi rewrite the title from the
				// service's now-playing text.
				trackTitleView = null;
				// If the connection has not arrived yet, the same intent is used to bind;
				// otherwise the playback views are refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(audioServiceIntent, audioConnection,
							BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
		return;
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected when the new playlist contains it.
	 */
	void attachPlaylist(Playlist newPlaylist) {
		// Without a service or a new playlist nothing happens. If the service has no playlist, the
		// new one is handed over with no index or state changes.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// If isIdentical holds between the service's playlist and the screen's playlist
				// field, no index remapping is done.
				if (!servicePlaylist.isIdentical(playlist)) {
					// A new playlist that does not match the service's is not handed over at all.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					// The service's index is kept if it still points at the item the service is
					// playing. Otherwise the current item is looked up in the new list, first as
					// an item and then by URI. For example, index -1 with the current item fifth
					// in the new list gives index 4.
					int newIndex = servicePlaylist.getCurrentIndex();
					if (newIndex == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(newIndex),
									audioService.getCurrentItem())) {
						// Look the service's current track up in the new playlist
						AudioItem residentItem = audioService.getCurrentItem();
						if (residentItem != null) {
							newIndex = newPlaylist.indexOf(residentItem);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(residentItem.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					// A failed lookup leaves -1, which is applied only if isValidIndex accepts it.
					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// The new playlist takes the service's player state whenever the service already
				// had a playlist, including the identical case.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * The time view is found on first use; if the layout has none, the text is silently dropped.
	 */
	void setCurrentTime(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * True only when the service is bound, the screen has a playlist, and that playlist matches
	 * the service's. The receivers ignore playback broadcasts otherwise.
	 */
	final boolean isPlayingCurrentPlaylist() {
		boolean currentList;

		if (audioService == null || playlist == null
				|| !playlist.matches(audioService.getPlaylist())) {
			currentList = false;
		} else {
			currentList = true;
		}
		return currentList;
	}

	/** Whether the cache service holds a downloaded copy of the given URI. */
	boolean isCached(String uri) {
		// Only checks that a file exists at getFilePath; a null or empty URI, or no bound cache
		// service, gives false.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Only the ringtone, notification and alarm types are accepted; any other value throws.
	 */
	private String getRingtoneTypeName(int type) {
		String ringtoneTypeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ringtoneTypeName;
	}

	/**
	 * statusText is updated even when the view is missing, so the text is still saved and compared
	 * later.
	 */
	void setTrackTitle(String trackTitle) {
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * The playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode shuffleMode = null;
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlaylistMode();
			} else {
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Asks the playlist manager to load the saved JSON file, passing maxAge as the max-age extra
	 * in milliseconds. The receiver handles the LOADED and NOT_LOADED broadcasts that follow.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadPlaylistIntent = new Intent(
				"com.melsatec.radio.Radio115684.PlaylistManager.action.LOAD", null,
				this, Radio115684_PlaylistManager.class);
		loadPlaylistIntent.putExtra(
				"com.melsatec.radio.PlaylistManager.extra.FILENAME",
				"Radio115684_playlist.json");
		loadPlaylistIntent.putExtra(
				"com.melsatec.radio.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(loadPlaylistIntent);
	}

	/**
	 * Builds a playlist for the asset folder without track arrays and puts it in the manager's
	 * static slot. The manager is then asked to fill it from the four resource arrays and save the
	 * result. PLAYLIST_EXPANDED or an expansion error later hides the progress shown here.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.melsatec.radio.Radio115684.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio115684_PlaylistManager.class);
		// This local variable shadows the field; the field changes only when the receiver adopts
		// the expanded result.
		Playlist playlist = new PlaylistBuilder(this)
				.setAssetFolder("Radio115684/radio_playlist_493574_503402_115684")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getShuffleMode()).setRepeatMode(RepeatMode.OFF)
				.setOwnerClassName(getClass().getName()).build();
		if (playlist != null) {
			Radio115684_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra(
					"com.melsatec.radio.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio115684_track_files);
			expandIntent.putExtra(
					"com.melsatec.radio.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio115684_track_titles);
			expandIntent
					.putExtra(
							"com.melsatec.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio115684_track_descriptions);
			expandIntent.putExtra(
					"com.melsatec.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio115684_track_types);
			expandIntent.putExtra(
					"com.melsatec.radio.PlaylistManager.extra.FILENAME",
					"Radio115684_playlist.json");
			expandIntent
					.putExtra(
							"com.melsatec.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
		return;
	}

	/**
	 * Creates the adapter on first use; otherwise it swaps the adapter's playlist. It then
	 * reapplies the scroll position that savePlaylistPosition stored, defaulting to the top.
	 */
	void refreshList(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio115684));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			final SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null) {
				int firstVisibleItem = sharedPreferences.getInt("listIndex", 0);
				int top = sharedPreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstVisibleItem, top);
			}
			// Runs once: with needsInitialScroll set and a bound service, track 0 starts if the
			// service is stopped, or paused on a different playlist, and then the flag is cleared.
			if (needsInitialScroll && playlist != null && audioService != null) {
				boolean audioServicePlayingCurrentPlaylist = playlist
						.matches(audioService.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !audioServicePlayingCurrentPlaylist)) {
					playTrack(0);
				}
				needsInitialScroll = false;
			}
		}
		return;
	}

	/**
	 * Stores the first visible row and its pixel offset from the list top so refreshList can
	 * restore the exact scroll; an empty list stores an offset of 0. The player state and current
	 * index are also stored when a playlist exists.
	 */
	private void savePlaylistPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstListChild = getListView().getChildAt(0);
		int top = firstListChild == null ? 0 : firstListChild.getTop();
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The intent carries only the file name; the playlist itself travels through the manager's
	 * static slot, so it must be set before the service starts.
	 */
	final void savePlaylist() {
		final Intent savePlaylistIntent = new Intent(
				"com.melsatec.radio.Radio115684.PlaylistManager.action.SAVE", null,
				this, Radio115684_PlaylistManager.class);
		savePlaylistIntent.putExtra(
				"com.melsatec.radio.PlaylistManager.extra.FILENAME",
				"Radio115684_playlist.json");
		Radio115684_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means there is
	 * none.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager;
		boolean hasPhone;

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		hasPhone = telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasPhone;
	}

	/**
	 * Prefers the service's now-playing text plus the URI when showsUri is set, then the screen
	 * playlist's current item. If the text is still empty, it falls back to listening_to with the
	 * theme name.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a title.
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}
		String text = shareText.length() == 0 ? getString(
				R.string.listening_to,
				ShareHelper.getThemeName(this, themeId)) : shareText;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	/**
	 * Before the menu exists the request is only recorded, and onCreateOptionsMenu shows the
	 * progress once the refresh item is known.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * The deferred flag is cleared too, so a later menu creation does not bring back a progress
	 * that was already hidden.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Does nothing unless the service is playing this screen's playlist. The title is taken from
	 * the service only when the view cache was cleared.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int seekPosition = audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (seekPosition != -1) {
					setCurrentTime(TextFormats.formatDuration(seekPosition));
				} else {
					setCurrentTime("0:00");
				}

				if (audioService.isPlaying() && currentTimeView != null) {
					// Removing before posting keeps a single pending progressRunnable, due one
					// second later, however often this runs.
					currentTimeView.removeCallbacks(progressRunnable);
					currentTimeView.postDelayed(progressRunnable, 1000);
				}
			} else {
				setCurrentTime("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Pause is visible and play hidden only when isPlaying is true and this playlist is the
	 * service's; in every other case play is shown and pause hidden.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isCurrentlyPlaying = false;

		if (isPlaying) {
			isCurrentlyPlaying = isPlayingCurrentPlaylist();
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isCurrentlyPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (isCurrentlyPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The audio receiver starts this timer when playback pauses and stops it on play, stop and
	 * prepare.
	 */
	PositionTicker positionTimer = new PositionTicker(new BlinkRunnableAlt(this));
	/**
	 * Posted with a one-second delay from updatePlaybackUi, and removed from the time view in
	 * onStop.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnableAlt(this);

	private ServiceConnection audioConnection = new AudioServiceConnectionAlt(this);

	private ServiceConnection audioCacheConnection = new CacheServiceConnectionAlt2(this);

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
	public void onClick(View view) {
		Intent audioServiceIntent;
		if (view != null) {
			switch (view.getId()) {
			// The screen's playlist is handed to the service first, so play starts this list at
			// its current index, or at 0 without a playlist.
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					audioServiceIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					audioServiceIntent.putExtra(
							"com.melsatec.radio.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex()
									: 0);
					audioServiceIntent.putExtra(
							"com.melsatec.radio.extra.PLAYER_TYPE", 3);
					startService(audioServiceIntent);
				}
				break;
			// Pause and stop go to the service regardless of which playlist it is playing.
			case R.id.pause:
				if (audioService != null) {
					audioServiceIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(audioServiceIntent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					audioServiceIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(audioServiceIntent);
				}
				break;
			// When the service is not playing this playlist, prev and next only move the
			// playlist's own current index and redraw the rows.
			case R.id.prev:
				if (isPlayingCurrentPlaylist()) {
					audioServiceIntent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(audioServiceIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingCurrentPlaylist()) {
					audioServiceIntent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(audioServiceIntent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Toggles shuffle on and off.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					applyShuffleMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					applyShuffleMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Each tap moves on to the mode after the current one.
				switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
				// With no playlist the cycle starts from OFF, so a tap sets ONE_TRACK on the
				// service and in preferences only.
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	/**
	 * Item ids are list positions set by onCreateContextMenu, and the group id picks the action;
	 * the playlist index is listOffset plus the id. An id of -1 and unknown groups go to the
	 * superclass, while every known group reports handled even when it did nothing.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AudioItem audioItem;
		Intent cacheServiceIntent;
		Intent audioServiceIntent;

		boolean handled;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int position = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				// Each sound type is acted on only while its flag is on, matching the entries
				// onCreateContextMenu offers.
				if (ringtoneEnabled) {
					setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setTrackAsSound(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String nowPlaying = buildNowPlayingText(audioItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(
										R.string.listening_to,
										ShareHelper.getThemeName(this,
														themeId));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									nowPlaying);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Remembers the item and opens the progress dialog; onPrepareDialog for id 3 then
			// starts the lookup task.
			case 6:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getSourceType().isLive();
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// Uses the bound cache service when present, and otherwise starts it with a DOWNLOAD
			// intent. Groups 11 and 12 differ only in the autoplay flag, true and false. Live and
			// non-cacheable items are skipped.
			case 11:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getSourceType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(),
									false, true);
						} else {
							cacheServiceIntent = new Intent(
									"com.melsatec.radio.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheServiceIntent
									.putExtra(
											"com.melsatec.radio.extra.FROM_URI",
											audioItem.getUri());
							cacheServiceIntent.putExtra(
									"com.melsatec.radio.extra.AUTOPLAY", true);
							startService(cacheServiceIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getSourceType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(),
									false, false);
						} else {
							cacheServiceIntent = new Intent(
									"com.melsatec.radio.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheServiceIntent
									.putExtra(
											"com.melsatec.radio.extra.FROM_URI",
											audioItem.getUri());
							cacheServiceIntent.putExtra(
									"com.melsatec.radio.extra.AUTOPLAY", false);
							startService(cacheServiceIntent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without one nothing happens.
			case 13:
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both start playback at the chosen index.
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			// Pause and stop act only when the chosen row is the current track of the playlist the
			// service is playing.
			case 16:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);

						audioServiceIntent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(audioServiceIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);

						audioServiceIntent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(audioServiceIntent);
					}
				}
				break;
			// Resets stored progress to 0. For the current track of the service's playlist it also
			// resets the player position; for other rows only the cache progress is cleared, which
			// needs the cache service. Rows are redrawn whenever something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean cacheChanged;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService
									.setProgress(playlist.getUri(position), 0);
						}
						cacheChanged = true;
					} else if (audioCacheService != null) {
						audioCacheService
								.setProgress(playlist.getUri(position), 0);
						cacheChanged = true;
					} else {
						cacheChanged = false;
					}
					if (cacheChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletion goes through the bound cache service when present, otherwise through a
			// DELETE intent with the URI.
			case 19:
				if (playlist != null) {
					audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCache(audioItem.getUri());
						} else {
							cacheServiceIntent = new Intent(
									"com.melsatec.radio.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheServiceIntent
									.putExtra(
											"com.melsatec.radio.extra.FROM_URI",
											audioItem.getUri());
							startService(cacheServiceIntent);
						}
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls stub is replaced with the radio layout; NO_ID keeps the inflated root's own
		// id instead of overriding it.
		ViewStub replaceableControls = (ViewStub) findViewById(R.id.music_controls);
		if (replaceableControls != null) {
			replaceableControls.setLayoutResource(R.layout.radio_controls);
			replaceableControls.setInflatedId(View.NO_ID);
			View inflatedControlView = replaceableControls.inflate();
			if (inflatedControlView == null) {
				replaceableControls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflatedControlView
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A parse failure only leaves the title at its default colour.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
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

		if (themeId == -1) {
			themeId = ShareHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false,
					sThemeHelper.resolveTheme(this, "classic"));
			ShareHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(),
					R.drawable.radio115684_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB with alpha 0x7F puts a roughly half-opaque dark layer over the background
			// image.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}

		// Set when a details lookup was pending at save time, which forces a fresh load below.
		boolean restoringTrackInfo = false;

		// Reads back exactly the keys onSaveInstanceState writes.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");

			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");

			if (trackInfoItem != null) {
				restoringTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		needsInitialScroll = false;

		// If the manager is already loading, its broadcast will deliver the playlist, so nothing
		// starts here. A fresh start still decides whether refresh is offered, while a restored
		// one keeps the saved flags.
		if (!Radio115684_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist
					.isExpandable(this, R.array.Radio115684_track_types,
							R.array.Radio115684_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is 0 when track details were showing or pending, and otherwise
				// 24 × 3600 × 1000 = 86,400,000 ms, one day.
				loadPlaylist(showingTrackInfo || restoringTrackInfo ? 0
						: 24 * 3600 * 1000);
			} else {
				// A non-expandable playlist is built straight from the four resource arrays and
				// shown at once.
				playlist = new PlaylistBuilder(this)
						.setAssetFolder("Radio115684/radio_playlist_493574_503402_115684")
						.setTrackArrays(this,
								R.array.Radio115684_track_files,
								R.array.Radio115684_track_titles,
								R.array.Radio115684_track_descriptions,
								R.array.Radio115684_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwnerClassName(getClass().getName()).build();
				refreshList(listView);
			}
		} else {

			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this, R.array.Radio115684_track_types,
								R.array.Radio115684_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion already running shows the refresh progress, deferred until the menu
			// exists.
			if (Radio115684_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityLifecycleHelper.onCreate(this);
		ActivityBootstrap.init(this);
		Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (defaultDisplay != null) {
			displayRotation = defaultDisplay.getRotation();
		}
	}

	/**
	 * Entry ids carry the raw list position, and onContextItemSelected adds listOffset to it; the
	 * group numbers tie each entry to its action there. Nothing is added for rows outside the
	 * playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				// Details are offered only when the item exists; the sound and share entries are
				// added either way.
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 keeps its inflated view in trackInfoView so onPrepareDialog can fill it each time
	 * it is shown. Dialog 3 is the indeterminate wait shown while details load.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 0:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater
					.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new TrackInfoDismissListener(this))
					.setOnCancelListener(
							new TrackInfoCancelListener2(this)).create();
			break;
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new TrackInfoProgressCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Share is offered only when showShareAction is set, with its intent built now. The refresh
	 * item is kept and remembered only when needRefreshAction is set, and a deferred progress
	 * request is applied as soon as the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Nulling refreshMenuItem makes later progress requests wait in startProgressWhenReady.
		if (!needRefreshAction) {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		} else {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the details task, drops the item and service references, and clears the background
	 * image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService serviceToDestroy = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The click position plus listOffset gives the playlist index; a negative result plays
		// nothing.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * handled stays false for the shuffle items, so after the mode is applied they also pass to
	 * ShareHelper.handleMenuItem and the superclass. The repeat items fall through the same way
	 * when there is no playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent audioServiceIntent = new Intent(
						audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(audioServiceIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Saving the scroll first lets refreshList put the list back where it was after the
			// expansion.
			savePlaylistPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			applyShuffleMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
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
		// Scrolls to the service's index minus listOffset, but only when the service is playing
		// this playlist at an index of at least listOffset; for example, offset 0 and index 7
		// selects row 7. Otherwise a toast reports that there is no current track.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = audioService;
				if (isPlayingCurrentPlaylist() && currentService.getPlaylist().getCurrentIndex() >= listOffset) {
					getListView().setSelection(currentService.getPlaylist().getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		}
		return handled || ShareHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll on every pause so that refreshList and the next start find it.
	 */
	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		savePlaylistPosition();

		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {

			// Nothing is filled unless showingTrackInfo is set and the dialog's view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				// Title
				if (titleTextView != null) {
					// An empty title shows track_has_no_title instead of hiding the row.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Artist
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					// Artist, album, year, shoutcast and description follow one rule: heading,
					// line and text are all shown for a non-empty value and all hidden otherwise.
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				// Album
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				// Year
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				// Shoutcast metadata
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				// Description
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting runs the scroll restore after the current pass, once the
							// description text is in place.
							scrollView.post(new TrackInfoScrollRestorer(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {

			AudioItem playlistItem = trackInfoItem;
			if (playlistItem != null) {
				// Live streams are queried by URI with LiveInfoTask, assets through a file
				// descriptor, and other items by URI with RemoteInfoTask. The running task is kept
				// in trackInfoTask so onDestroy can cancel it.
				if (playlistItem.getSourceType().isLive()) {
					trackInfoItem = playlistItem;
					MetadataLoadCallbackAlt infoCallback = new MetadataLoadCallbackAlt(
							this, playlistItem);

					LiveInfoTask task = new LiveInfoTask(infoCallback);
					trackInfoTask = task;
					task.execute(playlistItem.getUri());
				} else {

					trackInfoItem = playlistItem;
					TrackInfoCallback3 infoCallback = new TrackInfoCallback3(
							this, playlistItem);
					if (playlistItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(infoCallback);
						trackInfoTask = task;
						try {
							String assetPath = playlistItem.getUri();
							// Asset URIs are relative to the playlist folder: folder f and URI
							// a.mp3 open f/a.mp3, and with no folder the URI is used alone.
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								assetPath = folder + "/" + assetPath;
							}
							AssetFileDescriptor infoFd = this.getAssets()
									.openFd(assetPath);
							task.execute(infoFd);
						} catch (IOException e) {
							// On a missing asset the lookup is abandoned, both references are
							// cleared, and the error notice is posted to the UI handler.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							final AudioItem toastItem = playlistItem;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoErrorNotifier(this, toastItem));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(infoCallback);
						trackInfoTask = task;
						task.execute(playlistItem.getUri());
					}
				}
			} else {
				// Without an item, a no-info notice is posted instead.
				if (uiHandler != null) {
					uiHandler.post(new NoTrackInfoNotifier(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only applies to an expandable playlist. The manager's stored status decides: EXPANDED
	 * expands again, SAVED reloads with a one-day maximum age, and anything else does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio115684_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 3600 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The saved list state is applied once and cleared, so later resumes keep whatever scroll
		// the user has.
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

	/**
	 * listState is also kept in the field. The details scroll is read from the view only while it
	 * is showing; otherwise the key is omitted and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

		outState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds once per start with the START action, then registers the three receivers and refreshes
	 * the playback views; onStop undoes each of these steps.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityLifecycleHelper.onStart(this);

		ShareHelper.refreshActionBar(getSupportActionBar(), themeId);

		playerMode = PodcastPreferences.getPlaybackSource(this);

		Intent audioServiceIntent;

		// bindRequested prevents a second bind while the first connection is pending; onStop
		// clears both flags.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			audioServiceIntent = new Intent(
					"com.melsatec.radio.audio.action.START", null, this,
					AudioService.class);
			audioServiceIntent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);
			bindService(audioServiceIntent, audioConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			final IntentFilter audioServiceIntentFilter = new IntentFilter(
					"com.melsatec.radio.broadcast.STATE_CHANGED");
			audioServiceIntentFilter
					.addAction("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceIntentFilter
					.addAction("com.melsatec.radio.broadcast.POSITION_CHANGED");
			audioServiceIntentFilter
					.addAction("com.melsatec.radio.broadcast.TRACK_CHANGED");
			audioServiceIntentFilter
					.addAction("com.melsatec.radio.broadcast.ERROR");
			audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio115684$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			final IntentFilter setRingtoneIntentFilter = new IntentFilter(
					"com.melsatec.radio.SetRingtoneService.RINGTONE_SET");
			setRingtoneIntentFilter
					.addAction("com.melsatec.radio.SetRingtoneService.ERROR");
			setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio115684$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneIntentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter playlistManagerIntentFilter = new IntentFilter(
					"com.melsatec.radio.Radio115684.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerIntentFilter
					.addAction("com.melsatec.radio.Radio115684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerIntentFilter
					.addAction("com.melsatec.radio.Radio115684.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerIntentFilter
					.addAction("com.melsatec.radio.Radio115684.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerIntentFilter
					.addAction("com.melsatec.radio.Radio115684.PlaylistManager.broadcast.ERROR");
			playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio115684$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
			}
		}

		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The position updates stop with the screen; onStart starts them again.
		if (currentTimeView != null)
			currentTimeView.removeCallbacks(progressRunnable);

		// The expandable playlist is saved unless a save is already running.
		if (playlistExpandable && !Radio115684_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		TrackInfoTask loadingTaskFuture = loadingTask;
		if (loadingTaskFuture != null) {
			loadingTaskFuture.cancel(true);
			loadingTask = null;
		}

		// Unbinds even when a bind was only requested, because the bindService call has already
		// registered the connection.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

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

		// Cached views are dropped so the next start looks them up again and updatePlaybackUi
		// rewrites the title.
		trackTitleView = null;
		seekBar = null;

		// Also clears any deferred progress, so a rebuilt menu does not show a stale spinner.
		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}
}
