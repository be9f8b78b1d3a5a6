/*
 * Shows one radio playlist as a list with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives playback by sending intents to the bound AudioService. The playlist is
 * either built directly from resource arrays or, when expandable, loaded or expanded by
 * Radio115576_PlaylistManager, which hands it back through its static current playlist and a
 * broadcast. Three nested receivers turn broadcasts from the audio service, the ringtone service
 * and the playlist manager into UI updates. The playlist and audioService fields are the shared
 * state that nearly every method checks for null. onStart binds the service and registers the
 * receivers; onStop undoes both, and saves an expandable playlist first.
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

/**
 * Implements View.OnClickListener so onCreate can register this activity on the play, pause and
 * stop buttons, with one onClick dispatching by view id.
 */
public class Radio115576 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Receiver for {@code AudioCacheService} broadcasts; none of them need handling here.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio115576 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// no cache broadcasts are handled
		}
	}

	/**
	 * Applies audio service broadcasts to the title, time text, seek bar and buttons. Every
	 * broadcast is dropped unless the service is playing the same playlist this screen shows, so
	 * another screen's playback never changes this one. Registered in onStart and unregistered in
	 * onStop.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// isPlayingCurrentPlaylist is false when audioService or playlist is null, so every
			// branch below runs with both of them set.
			if (isPlayingCurrentPlaylist()) {
				if ("com.melsatec.radio.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.melsatec.radio.extra.STATE");
					intent.getIntExtra("com.melsatec.radio.extra.PLAYER_TYPE", 0);
					// Enum valueOf throws IllegalArgumentException for an unknown state name and
					// NullPointerException when the STATE extra is missing.
					switch (PlayerState.valueOf(stateName)) {
						// A track is about to start: show its title, switch to the pause button,
						// and zero the seek bar and time text.
						case Preparing:
							if (audioService != null) {
								setTrackTitle(audioService.getNowPlayingText());
							}
							updatePlayPauseButtons(true);
							stopTimeBlinking();
							if (seekBar != null) {
								seekBar.setProgress(0);
							}
							setTimeText("0:00");
							break;
						// The title is cleared only when it isn't already the no-track text, so
						// that message stays visible after a stop.
						case Stopped:
							resetSeekBar();
							updatePlayPauseButtons(false);
							stopTimeBlinking();
							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								setTrackTitle("");
							}
							break;
						// refreshPlaybackState also queues the one-second position updater, so the
						// time text starts moving again.
						case Playing:
							refreshPlaybackState();
							updatePlayPauseButtons(true);
							stopTimeBlinking();
							break;
						// While paused, positionTimer blinks the time text until a later
						// Preparing, Stopped or Playing broadcast calls stopTimeBlinking.
						case Paused:
							updatePlayPauseButtons(false);
							startTimeBlinking();
							break;
						default:
							break;
					}

					// update the list on all player state changes
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.melsatec.radio.broadcast.POSITION_CHANGED".equals(action)) {
					// Both branches update the time text, but the seek bar is moved only when it
					// is already cached, because this receiver never looks it up.
					if (seekBar != null) {
						int newPosition = intent.getIntExtra("com.melsatec.radio.extra.SEEK_POSITION", 0);
						seekBar.setProgress(newPosition);
						setTimeText(TextFormats.formatDuration(newPosition));
					} else {
						int newPosition = intent.getIntExtra("com.melsatec.radio.extra.SEEK_POSITION", 0);
						setTimeText(TextFormats.formatDuration(newPosition));
					}
				} else if ("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// A null or empty text becomes the no-track string. A non-empty text is
					// replaced by "" when the service is stopped and the title isn't the no-track
					// string, so late metadata can't bring back a title after a stop.
					String nowPlayingText = intent.getStringExtra("com.melsatec.radio.extra.NOW_PLAYING_TEXT");
					if (nowPlayingText != null && nowPlayingText.length() != 0) {
						if (audioService != null && audioService.getState() == PlayerState.Stopped
								&& statusText != null && !statusText.equals(getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					} else {
						nowPlayingText = getString(R.string.no_track);
					}
					setTrackTitle(nowPlayingText);
				} else if (!"com.melsatec.radio.broadcast.TRACK_CHANGED".equals(action)
						&& "com.melsatec.radio.broadcast.ERROR".equals(action)) {
					// Of the remaining actions only ERROR has an effect: its message, when
					// present, replaces the track title.
					String errorString = intent.getStringExtra("com.melsatec.radio.extra.ERROR_MESSAGE");
					if (errorString != null) {
						setTrackTitle(errorString);
					}
				}
			}
		}
	}

	/**
	 * Handles data coming in from the {@code SetRingtoneService}.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions registered in onStart arrive here, but neither changes any state of the
			// activity.
			String action = intent.getAction();
			if (!"com.melsatec.radio.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.melsatec.radio.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	/**
	 * Receives the results of LOAD, EXPAND and SAVE requests. The playlist itself is not in the
	 * intent; it is read from the static Radio115576_PlaylistManager.getCurrentPlaylist().
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.melsatec.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before the playlist field is replaced, so it compares the service's
				// playlist with the old one. The service is updated when it has no playlist or was
				// playing the playlist being replaced.
				boolean updateService = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				// A loaded playlist always gets repeat OFF, while the shuffle mode is carried
				// over: getPlaylistMode still reads the old playlist here.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = getPlaylistMode();
				Playlist loadedPlaylist = Radio115576_PlaylistManager.getCurrentPlaylist();

				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);
					// syncServicePlaylist carries the service's current track and player state
					// into the loaded playlist before the list and the service see it.
					syncServicePlaylist(playlist);
					updateListAdapter(getListView());
					// Writes the loaded playlist back to the same JSON file through a SAVE
					// request.
					savePlaylist();
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.syncPlaylist();
					}
					refreshPlaybackState();
					// The reload replaced the displayed state, so a paused service gets its
					// blinking time text again.
					if (audioService != null && isPlayingCurrentPlaylist()
							&& audioService.getState() == PlayerState.Paused) {
						startTimeBlinking();
					}
				}
			} else if ("com.melsatec.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// A failed load falls back to rebuilding the playlist from the resource arrays.
				expandPlaylist();
			} else if ("com.melsatec.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Handled like PLAYLIST_LOADED, but with no save here, since the EXPAND request
				// asked for saving itself. The refresh spinner is hidden even when no playlist
				// came back.
				boolean updateService = audioService != null
						&& (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist));
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = getPlaylistMode();
				Playlist loadedPlaylist = Radio115576_PlaylistManager.getCurrentPlaylist();

				if (loadedPlaylist != null) {
					playlist = loadedPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setPlaylistMode(playlistMode);
					syncServicePlaylist(playlist);
					updateListAdapter(getListView());
					if (updateService) {
						audioService.setPlaylist(playlist);
						audioService.syncPlaylist();
					}
				}
				hideRefreshProgress();
			} else if (!"com.melsatec.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.melsatec.radio.Radio115576.PlaylistManager.broadcast.ERROR".equals(action)) {
				// An unknown status name makes valueOf throw. Of the statuses, only
				// ERROR_EXPANDING has an effect: it stops the refresh spinner.
				String status = intent.getStringExtra("com.melsatec.radio.PlaylistManager.extra.STATUS");
				if (status != null) {
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus) {
						case ERROR_EXPANDING:
							hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	private static boolean debugEnabled = true;
	/**
	 * Static, so every instance of this activity shares one ThemeHelper.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	private PlaylistManagerReceiver playlistManagerReceiver;
	private CacheSyncTask2 loadTask;
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track info dialog. onSaveInstanceState saves it, and
	 * onPrepareDialog restores it through a posted ScrollRunnable.
	 */
	int trackInfoScrollY;
	/**
	 * The track info fields are rendered by onPrepareDialog for dialog 2 and carried across
	 * recreation by onSaveInstanceState and onCreate.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info dialog 3 is fetching. Set from the context menu, cleared when opening the
	 * asset fails and in onDestroy.
	 */
	AudioItem pendingTrackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * True when the resource arrays say the playlist must be expanded. It gates the save in onStop
	 * and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updateListAdapter call made with the service bound may start track 0.
	 * onCreate clears it.
	 */
	boolean playlistNeedsSync;
	private boolean retainingInstance;
	/**
	 * ListView state saved in onSaveInstanceState, read in onRestoreInstanceState and applied once
	 * in onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh action. progressPending records a spinner
	 * request made before then, so the menu can show it once built.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * List rows map to playlist indices as row + playlistOffset. Context menu items carry the raw
	 * row, and the offset is added back when one is selected.
	 */
	private int playlistOffset;
	Playlist playlist;
	CacheStore trackInfoLoader;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text passed to setTrackTitle. It is compared with the no-track string and saved in the
	 * instance state.
	 */
	String statusText;
	/**
	 * Bound playback service; null whenever it isn't connected and set to null in onDestroy, so
	 * each command path checks it first.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	boolean audioCacheEnabled;
	AudioCacheService audioCacheService;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means not yet resolved; onCreate replaces it with the theme from ShareHelper.
	 */
	int themeId = -1;
	/**
	 * Re-read from the preferences on every onStart.
	 */
	PlayerType streamMode = PlayerType.STREAM;
	/**
	 * One Toast reused for every mode message, so quick taps replace the text instead of queueing
	 * more toasts.
	 */
	private Toast toast = null;
	/**
	 * serviceConnected and bindRequested together keep onStart and playTrack from binding twice.
	 * onStop unbinds when either one is set and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * Switches for the context menu entries and for the share action provider in the options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	boolean blinkOn = false;
	/**
	 * Created when the activity is constructed; used to post the track info fallback runnables.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	private ServiceConnection audioServiceConnection = new SecondRadioServiceConnection(this);
	private ServiceConnection audioCacheServiceConnection = new SecondCacheServiceConnection(this);
	/**
	 * positionTimer blinks the time text while paused. positionUpdater is posted on the time view
	 * once a second by refreshPlaybackState.
	 */
	PositionTicker positionTimer = new PositionTicker(new SecondBlinkRunnable(this));
	Runnable positionUpdater = new SecondProgressRunnable(this);

	/**
	 * Builds a share label such as "Song (A, 1999)" from the title and any non-empty artist, album
	 * and year values, in that order, separated by ", ". The URI is appended after a space when
	 * the item shows it. Without a title the label is just the URI, or "" when there is none. The
	 * label is always wrapped in the listening_to string.
	 */
	private String describeItem(AudioItem item) {
		String label = "";
		if (item != null) {
			label = item.getTitle();
			if (label != null && label.length() > 0) {
				String artist = item.getArtist();
				String band = item.getAlbum();
				String album = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasBand = (band != null && band.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				// Trace for title "Song", artist "A", an empty album and year "1999": hasArtist
				// and hasAlbum are true and hasBand is false, giving "Song (A" then ", 1999" then
				// ")".
				if (hasArtist || hasBand || hasAlbum) {
					String albumBandString = label + " (";
					if (hasArtist) {
						albumBandString += artist;
						if (hasBand) {
							albumBandString += ", " + band;
						}
						if (hasAlbum) {
							albumBandString += ", " + album;
						}
					} else {
						if (hasBand) {
							albumBandString += band;
							if (hasAlbum) {
								albumBandString += ", " + album;
							}
						} else {
							if (hasAlbum) {
								albumBandString += album;
							}
						}
					}
					albumBandString += ")";
					label = albumBandString;
				}
				if (item.showsUri()) {
					if (label.length() > 0) {
						label = label + " ";
					}
					label += item.getUri();
				}
			} else {
				label = item.getUri();
				if (label == null || label.length() == 0) {
					label = "";
				} else {
					label = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, label);
	}

	/**
	 * Runs its checks in order and shows a toast at the first one that fails: external storage
	 * mounted, playlist present, valid index, not a live stream, and telephony available for
	 * ringtones. If all pass, SetRingtoneService gets the item, the playlist folder and the
	 * RingtoneManager type.
	 */
	private void setSound(int position, int type) {
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if (!"mounted".equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		} else if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
			}
			if (item != null) {
				if (item.getSourceType().isLive()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
				} else {
					// ringtones can only be set on devices with telephony
					if (!isGsmPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.melsatec.radio.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.melsatec.radio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.melsatec.radio.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved JSON playlist, passing the maximum age in
	 * milliseconds. The result comes back as a broadcast to PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.melsatec.radio.Radio115576.PlaylistManager.action.LOAD", null, this, Radio115576_PlaylistManager.class);
		loadIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", "Radio115576_playlist.json");
		loadIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on the first call and later only swaps in the current playlist. Each
	 * call also scrolls back to the row and pixel offset stored by saveListPosition, with 0 and 0
	 * when none were saved.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio115576));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// playlistNeedsSync asks for playback of the first track once a playlist is shown.
			// Playback starts if the service is stopped, or if it is paused on a different playlist.
			// The flag is cleared either way, so this happens at most once.
			if (playlistNeedsSync && this.playlist != null && audioService != null) {
				boolean newPlaylistLoaded = this.playlist.matches(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !newPlaylistLoaded)) {
					playTrack(0);
				}
				playlistNeedsSync = false;
			}
		}
	}

	/**
	 * Sets the mode on the local playlist and on the service's playlist, which may be the same
	 * object, and persists it under PLAYLIST_MODE. commit writes synchronously. Menu paths pass
	 * null, so they show no toast.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String alertMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist audioPlaylist;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		} else {
			audioPlaylist = null;
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(playlistMode);
		}
		SharedPreferences settings = getSharedPreferences("com.melsatec.radio.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (alertMessage != null && alertMessage.length() > 0) {
			showToast(alertMessage);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, except the service gets the mode through its own
	 * setRepeatMode rather than through its playlist, and the key is REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String alertMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences settings = getSharedPreferences("com.melsatec.radio.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (alertMessage != null && alertMessage.length() > 0) {
			showToast(alertMessage);
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * When both buttons exist, exactly one of them is visible. Pause shows only when active is
	 * true and the service is playing this screen's playlist. Each button is looked up lazily and
	 * cached.
	 */
	private void updatePlayPauseButtons(boolean active) {
		boolean playing = active && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service maps it to.
	 */
	boolean isCachedOnDisk(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Marks the index as current, hands the playlist to the service with auto-play off, and sends
	 * the play action with TRACK_INDEX. If the service isn't connected yet, the same intent is
	 * also used to bind it.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.melsatec.radio.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes refreshPlaybackState set the title again, since
			// it only writes the title when this view is null.
			trackTitleView = null;
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackState();
			}
		}
	}

	/**
	 * Hands the freshly loaded playlist to the {@code AudioService}, carrying over the
	 * current track and player state when the service already plays the same playlist.
	 */
	private void syncServicePlaylist(Playlist loadedPlaylist) {
		if (audioService != null && loadedPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service's playlist is the activity's current playlist object, the index
				// search is skipped and only the player state is copied. A playlist that doesn't
				// match the loaded one leaves the service untouched.
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.matches(loadedPlaylist)) {
						return;
					}
					// The service's index is kept when it still points at the current item.
					// Otherwise the current item is searched for in the loaded playlist, first by
					// item and then by URI. For example, if index 4 now holds another item and the
					// current item sits at 2, the loaded playlist's index becomes 2.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = loadedPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = loadedPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// -1, and any other index outside the loaded playlist, leaves the loaded
					// playlist's own current index as it was.
					if (loadedPlaylist.isValidIndex(index)) {
						loadedPlaylist.setCurrentIndex(index);
					}
				}
				loadedPlaylist.setPlayerState(audioService.getState());
			}
			// Reached whenever both are non-null and no early return happened, including when the
			// service had no playlist at all.
			audioService.setPlaylist(loadedPlaylist);
			audioService.syncPlaylist();
		}
	}

	void setTimeText(String text) {
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (this.timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Only the three RingtoneManager types have names; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * statusText is updated even when the title view can't be found, so the saved instance state
	 * still has the latest title.
	 */
	private void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds an empty playlist shell with the current shuffle mode and repeat OFF, and publishes
	 * it through setCurrentPlaylist before sending EXPAND with the four resource array ids. The
	 * result is read back in PlaylistManagerReceiver. When the builder returns null, a toast
	 * appears and the list shows whatever playlist is already held.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.melsatec.radio.Radio115576.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio115576_PlaylistManager.class);

		Playlist expandingPlaylist = new PlaylistBuilder(this).setAssetFolder("Radio115576/radio_playlist_493574_503402_115576").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();
		if (expandingPlaylist != null) {
			Radio115576_PlaylistManager.setCurrentPlaylist(expandingPlaylist);

			expandIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILES_RES_ID", R.array.Radio115576_track_files);
			expandIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio115576_track_titles);
			expandIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio115576_track_descriptions);
			expandIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio115576_track_types);
			expandIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", "Radio115576_playlist.json");
			expandIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Order of precedence: the local playlist's mode, then the service's mode, then SEQUENTIAL
	 * when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Saves the starting index and position of the {@code ListView} in the persistent store.
	 */
	private void saveListPosition() {
		// top is the pixel offset of the first visible child, or 0 when the list has no children.
		// Player state and current index are stored only when a playlist exists.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * Uses matches rather than identity, so a reloaded copy of the same playlist still counts as
	 * the one playing.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * Does nothing until the time view is cached. Otherwise it makes the view visible, so stopping
	 * never leaves the text hidden mid-blink.
	 */
	private void stopTimeBlinking() {
		if (positionTimer != null && timeCurrentView != null) {
			positionTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Any phone type other than PHONE_TYPE_NONE counts, so CDMA and SIP devices qualify too.
	 */
	private boolean isGsmPhone() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone, so the ringtone is not blocked in that case.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * While the service has a current track, the label is its now-playing text, with the URI
	 * appended when the item shows it. Otherwise the label describes the playlist's current item.
	 * An empty label falls back to listening_to with the theme name.
	 */
	private Intent createShareIntent() {
		String label = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				label = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (label.length() > 0) {
					label = label + " ";
				}
				label += item.getUri();
			}
		} else {
			if (this.playlist != null && playlist.getCurrentIndex() != -1) {
				label = describeItem(playlist.getCurrentItem());
			}
		}
		String shareText = label.length() == 0 ? getString(R.string.listening_to, ShareHelper.getThemeName(this, themeId)) : label;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Before the options menu exists there is no item to put the spinner on, so the request is
	 * kept in progressPending.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Unlike the position broadcast path, this looks the seek bar up when it isn't cached.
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
	 * Clearing progressPending too keeps a later onCreateOptionsMenu from showing a spinner that
	 * is no longer wanted.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Refreshes the track title, the position text and the play/pause buttons from the
	 * {@code AudioService}.
	 */
	final void refreshPlaybackState() {
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				// A position of -1 is shown as "0:00".
				int currentPosition = audioService.getPosition();
				if (currentPosition != -1) {
					setTimeText(TextFormats.formatDuration(currentPosition));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					// Removing first keeps at most one updater queued, however often this method
					// runs.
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
	 * The static current playlist is set before the SAVE request starts, which is how the manager
	 * gets the playlist to write.
	 */
	final void savePlaylist() {
		Intent savePlaylistIntent = new Intent("com.melsatec.radio.Radio115576.PlaylistManager.action.SAVE", null, this, Radio115576_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", "Radio115576_playlist.json");
		Radio115576_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(savePlaylistIntent);
	}

	void startTimeBlinking() {
		if (positionTimer != null) {
			positionTimer.start();
		}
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

	/**
	 * Routes button clicks to the appropriate methods.
	 *
	 * @param view
	 *            The button being clicked.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.melsatec.radio.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				// When the service is playing this playlist, the service moves to the previous
				// track. Otherwise only the local current index moves and the rows are redrawn,
				// with nothing played.
				if (isPlayingCurrentPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				// Same split as previous: a service command when this playlist plays, otherwise a
				// local advance recorded as MANUAL.
				if (isPlayingCurrentPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffle, so the toggle always lands on
				// one of the two modes.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading only the local
				// playlist; with no playlist it starts from OFF.
				RepeatMode repeatMode = (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF);
				switch (repeatMode) {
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
		boolean consumed;
		int position = item.getItemId();
		if (position != -1) {
			position += playlistOffset;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setSound(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationSoundEnabled) {
						setSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmSoundEnabled) {
						setSound(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null) {
								String label = describeItem(selectedItem);
								String shareText = label.length() == 0
										? getString(R.string.listening_to, ShareHelper.getThemeName(this, themeId)) : label;
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
					break;
				case 6: // track info
					// Only records the item and shows dialog 3; onPrepareDialog for id 3 starts
					// the actual fetch.
					if (playlist != null) {
						AudioItem queryItem = playlist.getItem(position);
						if (queryItem != null) {
							queryItem.getSourceType().isLive();
							pendingTrackInfoItem = queryItem;
							showDialog(3);
						}
					}
					break;
				case 11: // download and play
					if (playlist != null) {
						AudioItem downloadableItem = playlist.getItem(position);
						// Live or non-cacheable items are skipped without a message. With the
						// cache service bound it is called directly; otherwise a DOWNLOAD intent
						// starts it with AUTOPLAY true.
						if (downloadableItem != null && downloadableItem.isCacheable()
								&& !downloadableItem.getSourceType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(downloadableItem.getUri(), false, true);
							} else {
								Intent audioCacheIntent = new Intent("com.melsatec.radio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								audioCacheIntent.putExtra("com.melsatec.radio.extra.FROM_URI", downloadableItem.getUri());
								audioCacheIntent.putExtra("com.melsatec.radio.extra.AUTOPLAY", true);
								startService(audioCacheIntent);
							}
						}
					}
					break;
				case 12: // download only
					if (playlist != null) {
						AudioItem downloadableItem = playlist.getItem(position);
						if (downloadableItem != null && downloadableItem.isCacheable()
								&& !downloadableItem.getSourceType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.download(downloadableItem.getUri(), false, false);
							} else {
								Intent audioCacheIntent = new Intent("com.melsatec.radio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								audioCacheIntent.putExtra("com.melsatec.radio.extra.FROM_URI", downloadableItem.getUri());
								audioCacheIntent.putExtra("com.melsatec.radio.extra.AUTOPLAY", false);
								startService(audioCacheIntent);
							}
						}
					}
					break;
				case 13: // cancel download
					// Cancelling needs the bound cache service; without it nothing happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem downloadableItem = playlist.getItem(position);
						if (downloadableItem != null) {
							audioCacheService.cancelDownload(downloadableItem.getUri());
						}
					}
					break;
				case 14: // play
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				case 16: // pause
					// Only the row that is the current track of the playlist the service plays can
					// be paused; stop below uses the same rule.
					if (audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(pauseIntent);
					}
					break;
				case 17: // stop
					if (audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopIntent);
					}
					break;
				case 18: // reset
					if (audioService != null && playlist != null) {
						boolean doUpdateListAdapter;
						// For the current track, the service position and the cached progress are
						// both reset. For any other row only the cached progress is zeroed, and
						// only when the cache service is bound. The rows are redrawn whenever
						// something changed.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.syncPlaylist();
							audioService.setAutoPlay(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							doUpdateListAdapter = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							doUpdateListAdapter = true;
						} else {
							doUpdateListAdapter = false;
						}
						if (doUpdateListAdapter) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19: // delete
					if (playlist != null) {
						AudioItem downloadableItem = playlist.getItem(position);
						if (downloadableItem != null) {
							// With the cache service bound it deletes directly; otherwise a DELETE
							// intent starts it.
							if (audioCacheService != null) {
								audioCacheService.deleteCache(downloadableItem.getUri());
							} else {
								Intent audioCacheIntent = new Intent("com.melsatec.radio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								audioCacheIntent.putExtra("com.melsatec.radio.extra.FROM_URI", downloadableItem.getUri());
								startService(audioCacheIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			consumed = true;
		} else {
			consumed = super.onContextItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub audioControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (audioControlsStub != null) {
			audioControlsStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the id from the inflated layout instead of replacing it.
			audioControlsStub.setInflatedId(ViewStub.NO_ID);
			View audioControlsView = audioControlsStub.inflate();
			if (audioControlsView == null) {
				audioControlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) audioControlsView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default color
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
			ShareHelper.setupActionBar(actionBar, false, themeHelper.resolveTheme(this, "classic"));
			ShareHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadScaledBitmap(backgroundImage, getResources(), R.drawable.radio115576_background_image);
		}

		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		// True when the activity is recreated while track info was showing or being fetched; it
		// makes the load request below pass a maximum age of 0.
		boolean reloadingInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			reloadingInfo = pendingTrackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// set the now playing text if needed
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Cleared on every creation, so updateListAdapter does not start playback on its own
		// during this creation.
		playlistNeedsSync = false;
		// While the manager is already busy, no new request is sent; its result arrives through
		// the receiver registered in onStart. The spinner is shown only while it is expanding.
		if (Radio115576_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio115576_track_types, R.array.Radio115576_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio115576_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			// check to see if this is a playlist that needs to be expanded
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio115576_track_types, R.array.Radio115576_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 1440 * 60000 ms is 86,400,000 ms, one day.
				long maxAge = (!showingTrackInfo && !reloadingInfo) ? 1440 * 60000L : 0L;
				loadPlaylist(maxAge);
			} else {
				// A playlist that needs no expansion is built directly from the four resource
				// arrays and shown at once.
				this.playlist = new PlaylistBuilder(this).setAssetFolder("Radio115576/radio_playlist_493574_503402_115576").setTrackArrays(this, R.array.Radio115576_track_files, R.array.Radio115576_track_titles, R.array.Radio115576_track_descriptions, R.array.Radio115576_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(getClass().getName()).build();
				updateListAdapter(listView);
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
		ActivityBootstrap.init(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Populates the {@code ContextMenu} based upon the selected track's
	 * properties.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int itemPosition = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(itemPosition)) {
			AudioItem item = playlist.getItem(itemPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isGsmPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			return DialogFactory.createAboutDialog(this);
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickResetListener(this)).setOnCancelListener(new DismissResetListener(this)).create();
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener(this));
			return progressDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider sap = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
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
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService audioService2 = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int itemPosition = position + playlistOffset;
		if (itemPosition >= 0) {
			playTrack(itemPosition);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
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
				// For current index 7 and offset 0, row 7 is selected. When the service isn't
				// playing this playlist, or its index is below the offset, a no-current-track
				// toast appears instead.
				if (playlist != null) {
					AudioService currentService = audioService;
					if (isPlayingCurrentPlaylist() && currentService.getPlaylist().getCurrentIndex() >= playlistOffset) {
						getListView().setSelection(currentService.getPlaylist().getCurrentIndex() - playlistOffset);
						handled = true;
						break;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}

		return handled || ShareHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// Posting delays the scroll until the dialog has been laid out, when a
						// scroll offset can take effect.
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// restore the saved scroll position once the layout is done
							sv.post(new ScrollRunnable(this, sv));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Live items use LiveInfoTask on the URI, assets use AssetInfoTask on a file
			// descriptor, and anything else uses RemoteInfoTask on the URI. Each task is kept in
			// trackInfoTask so onDestroy can cancel it.
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getSourceType().isLive()) {
					pendingTrackInfoItem = item;
					SecondMetadataListener liveInfoCallback = new SecondMetadataListener(this, item);
					LiveInfoTask task = new LiveInfoTask(liveInfoCallback);
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					pendingTrackInfoItem = item;
					TrackInfoCallback2 trackInfoCallback2 = new TrackInfoCallback2(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(trackInfoCallback2);
						trackInfoTask = task;
						try {
							// With a non-empty folder the asset path becomes folder + "/" + uri.
							// When opening it fails, the task and pending item are cleared and
							// TrackInfoRunnable is posted instead.
							String assetPath = item.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder)) {
								assetPath = assetFolder + "/" + assetPath;
							}
							task.execute(getAssets().openFd(assetPath));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable(this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(trackInfoCallback2);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				// No pending item means there is nothing to fetch, so the error runnable is
				// posted.
				handler.post(new TrackInfoErrorRunnable2(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus readPlaylistStatus = Radio115576_PlaylistManager.readStatus(this);
			if (readPlaylistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (readPlaylistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(1440 * 60 * 1000L);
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
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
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

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// save the state of the NOW_PLAYING_TEXT
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ShareHelper.refreshActionBar(getSupportActionBar(), themeId);
		streamMode = PodcastPreferences.getPlaybackSource(this);

		// bind to the AudioService
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.melsatec.radio.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.broadcast.STATE_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.POSITION_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.TRACK_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// register for SetRingtoneService broadcasts
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.melsatec.radio.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		// register for PlaylistManager broadcasts
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.melsatec.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.melsatec.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.melsatec.radio.Radio115576.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.melsatec.radio.Radio115576.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		refreshPlaybackState();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The position updates stop with the screen; onStart starts them again.
		if (timeCurrentView != null)
			timeCurrentView.removeCallbacks(positionUpdater);
		if (playlistExpandable && !Radio115576_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceConnected || bindRequested) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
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
		// drop the cached views; they are looked up again when needed
		trackTitleView = null;
		seekBar = null;
		// Also clears progressPending, so a spinner request doesn't carry over to the next menu
		// build.
		hideRefreshProgress();

		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}
}
