/*
 * Shows a radio's track list with playback controls and keeps the screen in step with a bound
 * AudioService and with the Radio115573_PlaylistManager service that loads, expands and saves the
 * playlist. onStart binds the audio service and registers three broadcast receivers, and onStop
 * unbinds and unregisters them. While registered, audio broadcasts update the title, time text,
 * seek bar and play/pause buttons, and playlist manager broadcasts install a new Playlist and hand
 * it to the service. User actions from buttons, row taps and both menus mostly start command
 * intents for the audio or cache service. The nested receivers reach the activity's playlist,
 * audioService, statusText and views through their radio reference.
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
import android.content.res.Resources;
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

/** An activity that lists the radio's tracks and controls their playback. */
public class Radio115573 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Its onReceive does nothing with any intent, so whatever is delivered to it changes no state.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio115573 radio;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache events need no handling here.
		}
	}

	/**
	 * Turns audio service broadcasts into screen updates on the activity it was built with.
	 * onStart registers it for the state, now-playing text, position, track-changed and error
	 * actions. onStop unregisters it. A track-changed intent matches none of the branches below
	 * and changes nothing.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Radio115573 radio;

		public AudioServiceReceiver(Radio115573 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Broadcasts are dropped unless the service holds a playlist matching this screen's
			// playlist, so playback of another list leaves this screen alone.
			// isServicePlayingPlaylist also covers a null audioService, which lets the branches
			// below use it after a null check or none.
			if (!radio.isServicePlayingPlaylist()) {
				return;
			}

			if ("com.melsatec.radio.broadcast.STATE_CHANGED".equals(action)) {
				// The state extra must be one of the PlayerState names: PlayerState.valueOf throws
				// on a missing or unknown name, and that exception would escape onReceive.
				String stateString = intent.getStringExtra("com.melsatec.radio.extra.STATE");
				intent.getIntExtra("com.melsatec.radio.extra.PLAYER_TYPE", 0);
				PlayerState state = PlayerState.valueOf(stateString);

				switch (state) {
				// Preparing resets the display to a fresh track: title from the service, pause
				// button shown, steady time text, seek bar and time back to 0:00 until position
				// broadcasts arrive.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					// Passing true shows the pause button, because the early return above already
					// proved the service holds this playlist.
					radio.updatePlayPauseButtons(true);
					// The time text blinks only while paused, so it is shown steadily here.
					if (radio.positionUpdater != null && radio.timeCurrentView != null) {
						radio.positionUpdater.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;

				case Playing:
					// updateNowPlaying also reschedules positionRunnable one second later while
					// the service reports playing, so the time text keeps advancing between
					// broadcasts.
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);
					// The time text blinks only while paused, so it is shown steadily here.
					if (radio.positionUpdater != null && radio.timeCurrentView != null) {
						radio.positionUpdater.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;

				// Paused leaves the seek bar and time at the paused position; only the buttons
				// change and the blinking ticker starts.
				case Paused:
					radio.updatePlayPauseButtons(false);
					
					// While paused the time text blinks.
					if (radio.positionUpdater != null) {
						radio.positionUpdater.start();
					}
					break;

				case Stopped:
					// onStop clears seekBar, so the field is looked up again here before the reset
					// to zero.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);						
					}
					radio.setTimeText("0:00");
					radio.updatePlayPauseButtons(false);
					// The time text blinks only while paused, so it is shown steadily here.
					if (radio.positionUpdater != null && radio.timeCurrentView != null) {
						radio.positionUpdater.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it is not already the no-track text, so a "no
					// track" message stays visible after a stop.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;

				default:
					break;
				}

				// The list is redrawn after every state broadcast, including states that reach the
				// default branch, so rows redraw against the new player state.
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.melsatec.radio.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// A missing position extra reads as 0. Both branches format the time text the
					// same way; the seek bar moves only when this screen has one.
					int position = intent.getIntExtra("com.melsatec.radio.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TextFormats.formatDuration(position));
				} else {
					int position = intent.getIntExtra("com.melsatec.radio.extra.SEEK_POSITION", 0);
					radio.setTimeText(TextFormats.formatDuration(position));
				}
			} else if ("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.melsatec.radio.extra.NOW_PLAYING_TEXT");

				// An empty or missing text becomes the no-track string. Otherwise, while the
				// service is stopped, the text is blanked unless the current title is null or
				// already the no-track string, in which case the new text is shown even though
				// playback is stopped.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = radio.getString(R.string.no_track);
				} else {
					if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						// Do not show current track when player is stopped.
						nowPlayingText = "";
					}
				}
				
				radio.setTrackTitle(nowPlayingText);
			} else if ("com.melsatec.radio.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.melsatec.radio.extra.ERROR_MESSAGE");

				// A null error message leaves the current title in place.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
	
	/**
	 * Reacts to results from Radio115573_PlaylistManager. The playlist itself is not in the
	 * intent; it is read from the manager's static getCurrentPlaylist, which the manager and
	 * expandPlaylist/savePlaylist share.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio115573 radio;

		public PlaylistManagerReceiver(Radio115573 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// keepPlaying compares the service's playlist with the activity's old playlist, so it
			// has to be computed before radio.playlist is replaced. It is also true when the
			// service has no playlist yet, and it is only true with a non-null audioService, which
			// the calls at the end of this branch rely on.
			if ("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// If the player is currently playing from this playlist, keep playing after replacing the playlist.
				boolean keepPlaying = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist))) ? true : false;
				// Each load resets repeat to OFF. The playlist mode is carried over from
				// getPlaylistMode, which still reads the old playlist because the field is
				// replaced only after this line.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist loadedPlaylist = Radio115573_PlaylistManager.getCurrentPlaylist();

				if (loadedPlaylist != null) {
					radio.playlist = loadedPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					// The field is assigned first, so inside replaceServicePlaylist the activity's
					// playlist and the new one are the same object.
					radio.replaceServicePlaylist(radio.playlist);
					radio.updateListAdapter(radio.getListView());
					// The just-loaded playlist is sent back through the manager's save action
					// under the same JSON file name.
					radio.savePlaylist();

					if (keepPlaying) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.syncPlaylist();
					}

					radio.updateNowPlaying();

					// A paused player's time text blinks, so the ticker is started for it.
					if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
						if (radio.positionUpdater != null) {
							radio.positionUpdater.start();
						}
					}
				}
			} else if ("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When the manager could not supply a saved playlist, the activity falls back to
				// expanding the resource playlist, which also starts the refresh spinner.
				radio.expandPlaylist();
			} else if ("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// If the player is currently playing from this playlist, keep playing after replacing the playlist.
				boolean keepPlaying = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist))) ? true : false;
				// Same swap as the loaded case, but with no save, because expandPlaylist already
				// asked the manager to save after expanding, and with no now-playing refresh.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist expandedPlaylist = Radio115573_PlaylistManager.getCurrentPlaylist();

				if (expandedPlaylist != null) {
					radio.playlist = expandedPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.replaceServicePlaylist(radio.playlist);
					radio.updateListAdapter(radio.getListView());

					if (keepPlaying) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.syncPlaylist();
					}
				}

				// The spinner is hidden whether or not an expanded playlist was delivered.
				radio.hideRefreshProgress();
			} else if ("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to do.
			} else if ("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.melsatec.radio.PlaylistManager.extra.STATUS");

				if (statusString != null) {
					// The status extra must be a PlaylistStatus name. Only ERROR_EXPANDING stops
					// the spinner; other error statuses leave it running until another expand
					// result arrives.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);

					switch (status) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;

					default:
						break;
					}
				}
			}
		}
	}

	/** Receives notification that the device's ringtone has been set. */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		/**
		 * Like the other receivers, it holds the activity it was built with; onStart registers it
		 * for the set and error actions, and onStop unregisters it.
		 */
		final Radio115573 radio;

		public SetRingtoneReceiver(Radio115573 radio) {
			this.radio = radio;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.melsatec.radio.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to do.
			} else if ("com.melsatec.radio.SetRingtoneService.ERROR".equals(action)) {
				// Nothing to do.
			}
		}
	}

	//
	// Constants
	//

	// Dialog IDs.
	private static final int DIALOG_ABOUT_ID = 0;
	/**
	 * IDs passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_GETTING_TRACK_INFO_ID = 3;

	private static boolean playlistEnabled = true;
	/**
	 * Shared by all instances; onCreate uses it to resolve the "classic" action bar theme.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	//
	// Members
	//

	// Receiver that listens for playlist manager messages.
	private PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheSyncTask playlistTask;
	/**
	 * Inflated in onCreateDialog for the track info dialog and kept so onPrepareDialog can fill it
	 * and onSaveInstanceState can read its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info text. It is saved only while the dialog is showing, so
	 * onCreate reads the default 0 otherwise.
	 */
	int trackInfoScrollY;

	/**
	 * Track info fields shown by onPrepareDialog. A null or empty field hides its heading, rule
	 * and text. All of them survive recreation through the saved instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is set before showDialog and read in onPrepareDialog to
	 * choose the info task. It is saved as a Parcelable, so a recreated activity restarts the
	 * fetch.
	 */
	AudioItem gettingTrackInfoItem;

	// Task that loads the information shown in the track info dialog.
	TrackInfoTask trackInfoTask;
	/**
	 * Whether the track resources need expanding. It decides whether onCreate loads a saved
	 * playlist or builds one directly, and whether onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, updateListAdapter starts track 0 once a playlist and service are present. onCreate
	 * clears it.
	 */
	boolean refreshPending;
	// True if this activity's configuration was retained in a configuration change.
	private boolean configRetained;
	/**
	 * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared so
	 * later resumes do not jump back.
	 */
	private Parcelable savedListState;
	/**
	 * The refresh menu item, kept only when needRefreshAction is true. It stays null until the
	 * options menu is built, which is why showRefreshProgress may have to defer.
	 */
	private MenuItem refreshMenuItem;
	// True if the refresh progress should be shown once the refresh action exists.
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh item. onCreate sets it for expandable playlists,
	 * and it survives recreation.
	 */
	private boolean needRefreshAction;
	// True if the track info dialog is showing.
	boolean showingTrackInfo;
	/**
	 * Added to each list row position to get a playlist index, and subtracted when scrolling to
	 * the current track.
	 */
	private int listOffset;
	// The current playlist.
	Playlist playlist;
	CacheStore playlistLoader;
	/**
	 * Looked up lazily and cleared in onStop, so code that uses it checks for null or finds the
	 * view again.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	/**
	 * setTrackTitle finds this lazily. onStop and playTrack null it, and updateNowPlaying sets the
	 * title only while it is null, so clearing it forces the next refresh to rewrite the title.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	// Status text.
	String statusText;
	/**
	 * Every use is guarded by a null or isServicePlayingPlaylist check. onDestroy clears it.
	 */
	AudioService audioService;
	// Receiver that listens for audio service messages.
	private AudioServiceReceiver audioReceiver;
	boolean audioCacheBound;
	/**
	 * When set, cache actions call it directly; when null, they start AudioCacheService with an
	 * intent instead.
	 */
	AudioCacheService audioCacheService;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * -1 means the theme has not been resolved yet; onCreate asks ShareHelper for it once.
	 */
	int themeId = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	PlayerType playerType = PlayerType.STREAM;
	// Toast that is used for informational messages.
	private Toast toast = null;
	// True if currently bound to the audio service.
	boolean serviceBound = false;
	// Flag to indicate that we've requested binding with the service.
	private boolean bindRequested = false;

	// Context menu settings.
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	/**
	 * Only sharing is on by default. The disabled flags keep their context entries out of
	 * onCreateContextMenu, and onContextItemSelected checks them again before acting.
	 */
	private boolean shareEnabled = true;
	/**
	 * Chooses between attaching a ShareActionProvider to the share item and removing that item in
	 * onCreateOptionsMenu.
	 */
	private boolean shareActionEnabled = false;

	boolean blinkOn = false;

	// Handler for background tasks.
	private final Handler handler = new Handler();
	// Display rotation.
	private int displayRotation = -1;
	// Connections to the services.
	private ServiceConnection audioConnection = new AudioServiceConnection5(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);
	// Timer that repeatedly updates the player position.
	PositionTicker positionUpdater = new PositionTicker(new ToggleVisibilityTask(this));
	// Runnable to update the position text view.
	Runnable positionRunnable = new ProgressUpdater(this);

	//
	// Methods
	//

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper is told first; super then finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// A null view is ignored.
		if (view == null) {
			return;
		}

		int id = view.getId();

		// The current playlist is handed to the service and synced before the play command, so the
		// service plays from this screen's list. Without a playlist the track index falls back to
		// 0. The PLAYER_TYPE value 3 is the same one onStart puts in its bind intent.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				// Commands are intents addressed to the service's own class and delivered with
				// startService, not direct method calls.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());				
				intent.putExtra("com.melsatec.radio.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));				
				intent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);				
				startService(intent);
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());				
				startService(intent);
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());				
				startService(intent);
			}
		}
		else if (id == R.id.prev) {
			// When the service holds this playlist, it moves to the previous track. Otherwise only
			// the local current index moves and the list redraws, without starting playback.
			if (isServicePlayingPlaylist()) {
				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());				
				startService(intent);
			}
			else if (playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter)getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.next) {
			// Same split as previous: the service skips ahead when it holds this playlist;
			// otherwise the local playlist advances with the MANUAL reason and nothing plays.
			if (isServicePlayingPlaylist()) {
				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());				
				startService(intent);
			}
			else if (playlist != null) {
				playlist.advance(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter)getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else if (id == R.id.indicator_shuffle_box) {
			// Toggle shuffle mode.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				// SEQUENTIAL switches to SHUFFLE, and any other mode switches to SEQUENTIAL. Each
				// switch shows the matching toast.
				setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			}
			else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		}
		else if (id == R.id.indicator_repeat_box) {
			// Cycle repeat mode.
			RepeatMode repeatMode = (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF);

			// Cycles OFF to ONE_TRACK, then ALL_TRACKS, then back to OFF. With no playlist the
			// current mode reads as OFF, so the first tap selects ONE_TRACK.
			switch (repeatMode) {
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;

			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;

			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean processed = false;

		int position = item.getItemId();

		// onCreateContextMenu stores the row position as the item id and the action as the group
		// id. An id of -1, or a group matched below by nothing, goes to the superclass.
		if (position != -1) {
			// Converts the row position to a playlist index the same way onCreateContextMenu did.
			position = listOffset + position;
			processed = true;

			int groupId = item.getGroupId();

			// Each sound action checks its flag again, so a disabled sound type does nothing even
			// if its group id arrives.
			if (groupId == 1) {
				// Set track as ringtone.
				if (ringtoneEnabled) {
					// setTrackAsSound handles the storage, live-stream and phone checks and
					// reports failures by toast.
					setTrackAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
			} else if (groupId == 2) {
				// Set track as notification sound.
				if (notificationSoundEnabled) {
					setTrackAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
			} else if (groupId == 3) {
				// Set track as alarm sound.
				if (alarmSoundEnabled) {
					setTrackAsSound(position, RingtoneManager.TYPE_ALARM);
				}
			} else if (groupId == 4) {
				// Share.
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem track = playlist.getItem(position);

						if (track != null) {
							String text = buildListeningText(track);

							// A track that yields no text is shared with the theme name instead.
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ShareHelper.getThemeName(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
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
			} else if (groupId == 6) {
				// Get track info.
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);

					if (track != null) {
						// Live and stored tracks take the same path here; onPrepareDialog picks
						// the info task by source type when the progress dialog is shown.
						if (track.getSourceType().isLive()) {
							gettingTrackInfoItem = track;
							showDialog(DIALOG_GETTING_TRACK_INFO_ID);
						} else {
							gettingTrackInfoItem = track;
							showDialog(DIALOG_GETTING_TRACK_INFO_ID);
						}
					}
				}
			} else if (groupId == 11) {
				// Download and play a track from a remote site, or get it from the cache.
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);

					// Only cacheable tracks that are not live streams are downloaded.
					if (track != null && track.isCacheable() && !track.getSourceType().isLive()) {
						// If the service is available, use it to start the download.
						if (audioCacheService != null) {
							// Group 11 passes true where group 12 passes false, matching the
							// AUTOPLAY extra each sends when the cache service is not available.
							audioCacheService.download(track.getUri(), false, true);
						} else {
							// This will start the service.
							Intent intent = new Intent("com.melsatec.radio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);							
							intent.putExtra("com.melsatec.radio.extra.FROM_URI", track.getUri());
							intent.putExtra("com.melsatec.radio.extra.AUTOPLAY", true);							
							startService(intent);
						}
					}
				}
			} else if (groupId == 12) {
				// Download a track from a remote site to the cache.
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);

					if (track != null && track.isCacheable() && !track.getSourceType().isLive()) {
						// If the service is available, use it to start the download.
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, false);
						} else {
							// This will start the service.
							Intent intent = new Intent("com.melsatec.radio.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);							
							intent.putExtra("com.melsatec.radio.extra.FROM_URI", track.getUri());
							intent.putExtra("com.melsatec.radio.extra.AUTOPLAY", false);							
							startService(intent);
						}
					}
				}
			} else if (groupId == 13) {
				// Cancel download.
				if (playlist != null && audioCacheService != null) {
					// Cancelling needs the cache service to be available; with no cache service
					// this group does nothing.
					AudioItem track = playlist.getItem(position);

					if (track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
			} else if (groupId == 14) {
				// Play the selected track.
				playTrack(position);
			} else if (groupId == 15) {
				playTrack(position);
			} else if (groupId == 16) {
				// Pause the selected track.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					// Pause and stop act only when the service holds this playlist and the chosen
					// row is its current track. Auto-play is turned off first, and the command
					// then goes through an intent.
					audioService.syncPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());					
					startService(intent);
				}
			} else if (groupId == 17) {
				// Stop the selected track.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.syncPlaylist();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());					
					startService(intent);
				}
			} else if (groupId == 18) {
				// Reset the track's playback progress.
				if (audioService != null && playlist != null) {
					// For the service's current track, the position is reset in the service and
					// the cached progress is zeroed. For any other track only the cached progress
					// is zeroed, which needs the cache service. The list redraws only if something
					// changed.
					boolean updateAdapter = false;

					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
						}

						updateAdapter = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							updateAdapter = true;
						}
					}

					if (updateAdapter) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else if (groupId == 19) {
				// Delete the track from the cache.
				if (playlist != null) {
					AudioItem track = playlist.getItem(position);

					if (track != null) {
						// If the service is available, use it to delete the track.
						if (audioCacheService != null) {
							audioCacheService.deleteCache(track.getUri());
						} else {
							// This will start the service.
							Intent intent = new Intent("com.melsatec.radio.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);							
							intent.putExtra("com.melsatec.radio.extra.FROM_URI", track.getUri());
							startService(intent);
						}
					}
				}
			} else {
				processed = false;
			}
		}

		// Anything not handled above falls back to the superclass.
		if (!processed) {
			processed = super.onContextItemSelected(item);
		}

		return processed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list layout contains a ViewStub that is replaced by the radio controls below.
		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);

		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// The inflated controls keep the id from their own layout.
			viewStub.setInflatedId(View.NO_ID);

			// Inflating replaces the stub in the hierarchy. A null root hides the stub instead.
			View viewRoot = viewStub.inflate();

			if (viewRoot == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)viewRoot.findViewById(R.id.track_title);

				if (trackTitleView != null) {
					try {
						// An unparsable colour is ignored, which leaves the layout's own title
						// colour.
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// The three buttons are looked up once. The null checks let a layout without one of them
		// still work.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}

		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// Resolved only while unset, so a value already held is kept.
		if (themeId == -1) {
			themeId = ShareHelper.getThemeId(this);
		}

		// Theme the action bar.
		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ShareHelper.setupActionBar(actionBar, false, themeHelper.resolveTheme(this, "classic"));
			ShareHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long-pressing a row then reaches onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null) {
			Resources resources = getResources();
			BitmapLoader.loadScaledBitmap(backgroundImage, resources, R.drawable.radio115573_background_image);
		}

		View layout = findViewById(R.id.background_frosting);

		if (layout != null) {
			// An ARGB colour with alpha 0x7f, so the background image shows through the frosting
			// layer.
			layout.setBackgroundColor(0x7f333333);
		}

		// True when the track info dialog was showing or its info was still loading. In that case
		// the playlist load below passes a maximum age of 0.
		boolean restoringTrackInfo = false;

		// The saved state is read before the playlist is set up, so restoringTrackInfo can change
		// the load age.
		if (savedInstanceState != null) {
			// Get state from saved instance data.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");			
			// A pending fetch counts as restoring even when the dialog was not yet showing.
			restoringTrackInfo = showingTrackInfo || (gettingTrackInfoItem != null);

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		refreshPending = false;

		// When the manager is idle, an expandable playlist is loaded from its saved JSON in the
		// background, and anything else is built directly from the resource arrays and shown at
		// once.
		if (Radio115573_PlaylistManager.isLoadingOrExpanding(this) == false) {
			// Check if the playlist can be expanded; if so, do it in the background and update the ListView when complete.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio115573_track_types, R.array.Radio115573_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 × 60 × 60 × 1000, one day. A too-old or missing file produces
				// PLAYLIST_NOT_LOADED, and the receiver then expands the playlist instead.
				loadPlaylist(showingTrackInfo || restoringTrackInfo ? 0L : 86400000L);
			} else {
				// Build the playlist from the track resources.
				playlist = new PlaylistBuilder(this).
						setAssetFolder("Radio115573/radio_playlist_493574_503402_115573").
						setTrackArrays(this, R.array.Radio115573_track_files, R.array.Radio115573_track_titles, R.array.Radio115573_track_descriptions, R.array.Radio115573_track_types).
						setLoadMode(PlaylistLoadMode.AUTOMATIC).
						setPlaylistMode(getPlaylistMode()).
						setRepeatMode(RepeatMode.OFF).
						setOwnerClassName(getClass().getName()).
						build();
				// The resource-built playlist is shown immediately, with no manager broadcast
				// involved.
				updateListAdapter(listView);
			}
		} else {
			// The manager is busy, so the playlist will arrive through PlaylistManagerReceiver. On
			// a fresh start the expandable flag is worked out here; on recreation the saved value
			// stays.
			if (savedInstanceState == null) {
				// Check if the playlist can be expanded.
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio115573_track_types, R.array.Radio115573_track_files);
				needRefreshAction = playlistExpandable;
			}

			// During an expansion the spinner is requested; it is deferred until the options menu
			// exists.
			if (Radio115573_PlaylistManager.isExpanding(this)) {
				// Show the progress indicator.
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this);
		ActivityBootstrap.init(this);

		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		if (display != null) {
			// The rotation is read from the default display, when there is one.
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// The menu is registered on the ListView, so the info is an AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int trackIndex = listOffset + info.position;

		// Rows whose index is not valid in the playlist get no entries beyond what super added.
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The row position goes in as the item id and the action as the group id;
				// onContextItemSelected decodes both.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs telephony, as judged by hasPhoneFeature.
			if (ringtoneEnabled && hasPhoneFeature()) {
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
		Dialog dialog = null;

		switch (id) {
		case DIALOG_ABOUT_ID:
			dialog = DialogFactory.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO_ID:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Managed dialogs are built once per ID. The inflated view is kept so onPrepareDialog
			// can refill it on each showing.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			builder.setPositiveButton(android.R.string.ok, new DialogOkListener(this));
			builder.setOnCancelListener(new DismissCancelListener(this));

			dialog = builder.create();
			break;

		case DIALOG_GETTING_TRACK_INFO_ID:
			// Indeterminate because the info tasks report no progress here. Cancelling it goes
			// through CancelLoadListener.
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadListener(this));
			dialog = progressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// With the share action on, the provider gets the share intent when the menu is built;
		// otherwise the share item is removed.
		if (shareActionEnabled) {
		    // Create the share action.
		    MenuItem shareItem = menu.findItem(R.id.share);

		    if (shareItem != null) {
		        ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();

		        if (shareActionProvider != null) {
		            // The provider keeps its share history in this file.
		            shareActionProvider.setShareHistoryFileName("share_history.xml");
		            shareActionProvider.setShareIntent(buildShareIntent());
		        }
		    }
		} else {
		    menu.removeItem(R.id.share);
		}

		// Add the default items.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needed. A spinner requested before the menu existed
		// is shown now that the item is available.
		if (needRefreshAction) {
			refreshMenuItem = (MenuItem)menu.findItem(R.id.refresh);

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
		// The helper is told first, then the superclass runs.
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;

		// Cancelling the info task and clearing the pending item stops its callbacks from reaching
		// this instance after it is gone.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		gettingTrackInfoItem = null;

		audioService = null;

		// The background image's drawables are detached before the view reference is dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A tap plays the tapped track. A negative index is ignored, and super is called either
		// way.
		int trackIndex = listOffset + position;

		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;

		// The repeat items need a playlist to count as handled. The shuffle items change the mode
		// but leave processed false, so ShareHelper and then the superclass also see them.
		switch (item.getItemId()) {
		case R.id.repeat_mode_off:
			if (playlist != null) {
				processed = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				processed = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				processed = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		// Stop counts as handled even when no service is available.
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());				
				startService(intent);
			}
			processed = true;
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;

				// Scrolls to the service's current track minus the list offset; for example index
				// 5 with offset 0 selects row 5. Otherwise a toast says there is no current track.
				if (isServicePlayingPlaylist() && service.getPlaylist().getCurrentIndex() >= listOffset) {
					getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
					processed = true;
					break;
				}
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			processed = true;
			break;

		case R.id.share:
			processed = true;
			startActivity(buildShareIntent());
			break;

		case R.id.refresh:
			processed = true;
			// Manually refresh the playlist.
			savePreferences();
			// savePreferences runs first, so the list position is stored and updateListAdapter can
			// restore it when the expanded playlist arrives.
			expandPlaylist();
			break;
		}

		if (!processed) {
			// Items this screen does not handle go to ShareHelper before the superclass.
			processed = ShareHelper.handleMenuItem(this, item);
		}

		if (!processed) {
			processed = super.onOptionsItemSelected(item);
		}

		return processed;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();

		// The list position and player state are written on every pause, so updateListAdapter can
		// restore them later.
		savePreferences();

		// Clear the configuration-retained flag.
		configRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// The info dialog is filled only while showingTrackInfo is set and its view exists. The
		// title falls back to the no-title string. Artist, album, year, shoutcast and description
		// each show their heading, rule and text when non-empty and hide all three otherwise.
		if (id == DIALOG_TRACK_INFO_ID) {

			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);

				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View trackInfoHeading = null;
				View trackInfoHeadingLine = null;
				TextView trackInfoText = null;

				// The same three views are reused for each of the five sections in turn.
				trackInfoHeading = trackInfoView.findViewById(R.id.artist_heading);
				trackInfoHeadingLine = trackInfoView.findViewById(R.id.artist_line);
				trackInfoText = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (trackInfoHeading != null) {
						trackInfoHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoHeadingLine != null) {
						trackInfoHeadingLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoText != null) {
						trackInfoText.setText(trackInfoArtist);
						trackInfoText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoHeading != null) {
						trackInfoHeading.setVisibility(View.GONE);
					}
					if (trackInfoHeadingLine != null) {
						trackInfoHeadingLine.setVisibility(View.GONE);
					}
					if (trackInfoText != null) {
						trackInfoText.setVisibility(View.GONE);
					}
				}

				trackInfoHeading = trackInfoView.findViewById(R.id.album_heading);
				trackInfoHeadingLine = trackInfoView.findViewById(R.id.album_line);
				trackInfoText = (TextView)trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (trackInfoHeading != null) {
						trackInfoHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoHeadingLine != null) {
						trackInfoHeadingLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoText != null) {
						trackInfoText.setText(trackInfoAlbum);
						trackInfoText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoHeading != null) {
						trackInfoHeading.setVisibility(View.GONE);
					}
					if (trackInfoHeadingLine != null) {
						trackInfoHeadingLine.setVisibility(View.GONE);
					}
					if (trackInfoText != null) {
						trackInfoText.setVisibility(View.GONE);
					}
				}

				trackInfoHeading = trackInfoView.findViewById(R.id.year_heading);
				trackInfoHeadingLine = trackInfoView.findViewById(R.id.year_line);
				trackInfoText = (TextView)trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (trackInfoHeading != null) {
						trackInfoHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoHeadingLine != null) {
						trackInfoHeadingLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoText != null) {
						trackInfoText.setText(trackInfoYear);
						trackInfoText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoHeading != null) {
						trackInfoHeading.setVisibility(View.GONE);
					}
					if (trackInfoHeadingLine != null) {
						trackInfoHeadingLine.setVisibility(View.GONE);
					}
					if (trackInfoText != null) {
						trackInfoText.setVisibility(View.GONE);
					}
				}

				trackInfoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				trackInfoHeadingLine = trackInfoView.findViewById(R.id.shoutcast_line);
				trackInfoText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (trackInfoHeading != null) {
						trackInfoHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoHeadingLine != null) {
						trackInfoHeadingLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoText != null) {
						trackInfoText.setText(trackInfoShoutcast);
						trackInfoText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackInfoHeading != null) {
						trackInfoHeading.setVisibility(View.GONE);
					}
					if (trackInfoHeadingLine != null) {
						trackInfoHeadingLine.setVisibility(View.GONE);
					}
					if (trackInfoText != null) {
						trackInfoText.setVisibility(View.GONE);
					}
				}

				trackInfoHeading = trackInfoView.findViewById(R.id.description_heading);
				trackInfoHeadingLine = trackInfoView.findViewById(R.id.description_line);
				trackInfoText = (TextView)trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (trackInfoHeading != null) {
						trackInfoHeading.setVisibility(View.VISIBLE);
					}
					if (trackInfoHeadingLine != null) {
						trackInfoHeadingLine.setVisibility(View.VISIBLE);
					}
					if (trackInfoText != null) {
						trackInfoText.setText(trackInfoDescription);
						trackInfoText.setVisibility(View.VISIBLE);

						// The saved scroll offset is restored only when a description is present;
						// the other sections do not scroll it.
						ScrollView trackInfoScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

						if (trackInfoScrollView != null) {
							// Posted to the scroll view so it runs later on its queue, after the
							// description text has been set.
							trackInfoScrollView.post(new ScrollToPositionTask(this, trackInfoScrollView));
						}
					}
				} else {
					if (trackInfoHeading != null) {
						trackInfoHeading.setVisibility(View.GONE);
					}
					if (trackInfoHeadingLine != null) {
						trackInfoHeadingLine.setVisibility(View.GONE);
					}
					if (trackInfoText != null) {
						trackInfoText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO_ID) {
			// Each fetch stores its task in trackInfoTask so onDestroy can cancel it. A live
			// stream uses LiveInfoTask, an asset opens a file descriptor for AssetInfoTask, and
			// any other track uses RemoteInfoTask with its URI.
			AudioItem item = gettingTrackInfoItem;

			if (item != null) {
				if (item.getSourceType().isLive()) {
					gettingTrackInfoItem = item;
					LiveInfoCallback liveInfoCallback = new LiveInfoCallback(this, item);
					LiveInfoTask liveTask = new LiveInfoTask(liveInfoCallback);
					trackInfoTask = liveTask;
					liveTask.execute(item.getUri());
				} else {
					gettingTrackInfoItem = item;
					TrackInfoCallback trackInfoCallback = new TrackInfoCallback(this, item);

					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(trackInfoCallback);
						trackInfoTask = assetTask;
						try {
							// The asset path is the playlist folder plus the item URI. For
							// example, a folder "F" and URI "t.mp3" open "F/t.mp3"; with no folder
							// the URI is used as is.
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;

							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}

							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(path);
							assetTask.execute(assetFileDescriptor);
						} catch (IOException e) {
							// If the asset cannot be opened, the pending task and item are cleared
							// and a fallback task is posted for the same item.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;

							if (handler != null) {
								handler.post(new TrackInfoFallbackTask(this, item));
							}
						}
					}

					else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(trackInfoCallback);
						trackInfoTask = remoteTask;
						remoteTask.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				// With no item to fetch, an error task is posted instead.
				handler.post(new TrackInfoErrorTask(this));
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

		// Only expandable playlists are refreshed on restart. An EXPANDED status expands again,
		// SAVED reloads with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityLifecycleHelper.onRestart();
			PlaylistStatus status = Radio115573_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L /* 1 day */);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The list state is applied later in onResume, once the list exists.
		super.onRestoreInstanceState(savedInstanceState);
		// Retrieve list state.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restore the saved list state, if any.
		if (savedListState != null) {
			ListView listView = getListView();
			// Applied once and then cleared, so later resumes keep the current scroll.
			listView.onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save list state.
		ListView listView = getListView();
		// The list state is kept in the field as well as in the bundle.
		savedListState = listView.onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		// Save the item whose track info is being loaded.
		if (gettingTrackInfoItem != null) {
			// Saving the pending item lets onCreate restart the info fetch after recreation.
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		// Save the flag to indicate that the track info dialog is showing.
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Save the scroll position.
		if (showingTrackInfo && trackInfoView != null) {
			// The scroll offset is saved only while the dialog view exists and is showing.
			View view = trackInfoView.findViewById(R.id.scrollview);

			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		// Save track info.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// These keys are the ones onCreate reads back.
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ShareHelper.refreshActionBar(actionBar, themeId);
		// The playback source is read again on every start, so a preference change applies after
		// returning to this screen.
		playerType = PodcastPreferences.getPlaybackSource(this);

		// bindRequested is set before binding, so a second onStart before the connection arrives
		// does not bind twice. onStop unbinds whenever either flag is set.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.melsatec.radio.audio.action.START", null, this, AudioService.class);			
			intent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);			
			// BIND_AUTO_CREATE creates the service if it is not already running.
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null; onStop unregisters it and
		// clears the field, so the next onStart registers it again.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.broadcast.STATE_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.POSITION_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.TRACK_CHANGED");
			filter.addAction("com.melsatec.radio.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);

			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.melsatec.radio.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);

			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Brings the title, time and buttons up to date with the service on each start.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The position updates stop with the screen; onStart starts them again.
		if (timeCurrentView != null)
			timeCurrentView.removeCallbacks(positionRunnable);

		// Save the playlist unless the manager is already saving or expanding it.
		if (playlistExpandable && Radio115573_PlaylistManager.isSavingOrExpanding(this) == false) {
			// The playlist is saved only when the manager is not already saving or expanding, so
			// this save does not run alongside one.
			savePlaylist();
		}

		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}

		// Unbinds if bound or if a bind was only requested. Resetting both flags lets the next
		// onStart bind again.
		if (serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Views are forgotten so the lazy lookups run again after a restart.
		trackTitleView = null;
		seekBar = null;

		// This also clears progressPending, so a recreated menu does not bring the spinner back.
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Builds the share text for one track. For title "Song", artist "A" and year "1999", with no
	 * album, the result is "Song (A, 1999)". With an album "B" alone it is "Song (B)". The result
	 * is always wrapped in the listening_to string.
	 */
	private String buildListeningText(AudioItem item) {
		String trackTitle = "";

		if (item != null) {
			trackTitle = item.getTitle();

			// With no title the URI stands in, and in that case the showsUri suffix below is not
			// added.
			if (trackTitle == null || trackTitle.length() <= 0) {
				String path = item.getUri();

				if (path != null && path.length() > 0) {
					trackTitle = item.getUri();
				} else {
					trackTitle = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtistOrAlbumOrYear = false;
				boolean hasArtist = false;
				boolean hasAlbum = false;
				boolean hasYear = false;

				if (artist != null && artist.length() > 0) {
					hasArtist = true;
					hasArtistOrAlbumOrYear = true;
				}

				if (album != null && album.length() > 0) {
					hasAlbum = true;
					hasArtistOrAlbumOrYear = true;
				}

				if (year != null && year.length() > 0) {
					hasYear = true;
					hasArtistOrAlbumOrYear = true;
				}

				// The brackets are added only when at least one of artist, album or year is
				// non-empty; the parts are joined with ", ".
				if (hasArtistOrAlbumOrYear) {
					trackTitle = trackTitle + " (";

					if (hasArtist) {
						trackTitle = trackTitle + artist;

						if (hasAlbum) {
							trackTitle = trackTitle + ", " + album;
						}

						if (hasYear) {
							trackTitle = trackTitle + ", " + year;
						}
					} else if (hasAlbum) {
						trackTitle = trackTitle + album;

						if (hasYear) {
							trackTitle = trackTitle + ", " + year;
						}
					} else if (hasYear) {
						trackTitle = trackTitle + year;
					}

					trackTitle = trackTitle + ")";
				}

				// Items that show their URI get it appended after a space.
				if (item.showsUri()) {
					if (trackTitle.length() > 0) {
						trackTitle = trackTitle + " ";
					}
					trackTitle = trackTitle + item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, trackTitle);
	}

	private Intent buildShareIntent() {
		// The text comes from the service's now-playing text when it has a current track,
		// otherwise from the local playlist's current item.
		String text = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			text = audioService.getNowPlayingText();

			// The no-track string counts as empty, so the fallback below can apply.
			if (text == null || text.length() <= 0 || text.equals(getString(R.string.no_track))) {
				text = "";
			} else {
				text = getString(R.string.listening_to, text);
			}

			// The URI is appended for items that show it, even when the now-playing text was
			// empty.
			AudioItem item = audioService.getCurrentItem();

			if (item != null && item.showsUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}

		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				text = buildListeningText(playlist.getCurrentItem());
			}
		}

		// With nothing found, the share text names the theme instead.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ShareHelper.getThemeName(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}

	private boolean hasPhoneFeature() {
		// A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE returns false.
		TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

		if (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		} else {
			return false;
		}
	}

	// True if the track at the given path has a cached file.
	boolean isCached(String path) {
		// The checks short-circuit, so getFilePath is called only with a non-empty path and an
		// available cache service.
		return audioCacheService != null && path != null && path.length() > 0 && new File(audioCacheService.getFilePath(path)).exists();
	}

	// Hands the new playlist to the service, keeping the service's current track selected when the playlists match.
	private void replaceServicePlaylist(Playlist newPlaylist) {
		// When the service's playlist is not identical to the activity's and does not match the
		// new one, the service keeps its own playlist and the method returns. The receiver assigns
		// the field before calling, so in those calls the activity's playlist and newPlaylist are
		// the same object.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}

					// The new playlist takes the service's current index when that index still
					// points at the item the service is playing.
					int index = servicePlaylist.getCurrentIndex();

					// Otherwise the playing item is searched for in the new playlist, first as an
					// item and then by URI. For example, index 3 holding X while the service plays
					// Y looks for Y; if Y is not found, index is -1 and the new playlist keeps its
					// own current index.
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

				// The new playlist takes the service's player state whenever the service already
				// had a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}

			// The service always ends up with the new playlist unless the early return was taken.
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	private void savePreferences() {
		// The first visible row and the pixel offset of its top are saved. For example, row 12
		// scrolled up 30 px gives listIndex 12 and listTop -30, and updateListAdapter restores
		// them with setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int listTop = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				// The player state and current track are saved only when a playlist exists.
				if (playlist != null) {
					PlayerState state = playlist.getPlayerState();
					editor.putString("playerState", state.name());
					int startTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", startTrack);
				}

				// commit writes the values synchronously before returning.
				editor.commit();
			}
		}
	}

	private void setTrackTitle(String text) {
		// The text is stored before the view lookup, so it is kept for saving even if the view is
		// missing.
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	void setTimeText(String text) {
		// The view is found lazily and then reused; the receiver also uses the field for blinking.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Only the ringtone, notification and alarm types have labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String label = null;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return label;
	}

	/**
	 * The first call creates the adapter, and later calls swap the playlist into the existing one.
	 * Each call then restores the list position saved by savePreferences.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio115573));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// This runs only while refreshPending is set, and clears it afterwards.
			if (refreshPending && playlist != null && audioService != null) {
				boolean matches = playlist.matches(audioService.getPlaylist()) != false;

				// && binds before ||, so this reads: stopped, or paused while holding another
				// playlist.
				if (audioService.isStopped() || audioService.isPaused() != false && matches == false) {
					playTrack(0);
				}

				refreshPending = false;
			}
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist if it is no older than maxValidAge
	 * milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxValidAge) {
		Intent intent = new Intent("com.melsatec.radio.Radio115573.PlaylistManager.action.LOAD", null, this, Radio115573_PlaylistManager.class);		
		intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", "Radio115573_playlist.json");		
		intent.putExtra("com.melsatec.radio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxValidAge);		
		startService(intent);
	}

	final void expandPlaylist() {
		// The builder gets the asset folder and modes but no track arrays. The manager receives
		// the resource IDs, fills the playlist from them, saves it, and replies with
		// PLAYLIST_EXPANDED.
		Intent intent = new Intent("com.melsatec.radio.Radio115573.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio115573_PlaylistManager.class);		
		// This local variable hides the field, so the activity's playlist does not change until
		// the expanded one arrives through the receiver.
		Playlist playlist = new PlaylistBuilder(this).
				setAssetFolder("Radio115573/radio_playlist_493574_503402_115573").
				setLoadMode(PlaylistLoadMode.AUTOMATIC).
				setPlaylistMode(getPlaylistMode()).
				setRepeatMode(RepeatMode.OFF).
				setOwnerClassName(getClass().getName()).
				build();

		if (playlist != null) {
			// The playlist reaches the manager through its static setter, not through the intent.
			Radio115573_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILES_RES_ID", R.array.Radio115573_track_files);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio115573_track_titles);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio115573_track_descriptions);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio115573_track_types);
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", "Radio115573_playlist.json");
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If no playlist could be built, the list is refreshed with the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * The playlist to save is passed through the manager's static setter before the service is
	 * started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.melsatec.radio.Radio115573.PlaylistManager.action.SAVE", null, this, Radio115573_PlaylistManager.class);		
		intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", "Radio115573_playlist.json");		 
		Radio115573_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Applies the repeat mode to the service and to the local playlist, then stores its name under
	 * REPEAT_MODE. The toast shows only for non-empty text, so the menu items call it with null.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		// This preferences file is separate from getPreferences, which
		// holds the list position.
		SharedPreferences prefs = getSharedPreferences("com.melsatec.radio.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * The local playlist's mode comes first, then the service's, and SEQUENTIAL is used when
	 * neither is available.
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
	 * Sets the mode on the local playlist and on the service's playlist, which may be the same
	 * object, then stores the name under PLAYLIST_MODE in the same preferences file as the repeat
	 * mode.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		Playlist songs = null;

		if (audioService != null) {
			songs = audioService.getPlaylist();
		}

		if (songs != null) {
			songs.setPlaylistMode(playlistMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.melsatec.radio.AudioActivity", MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Only the playlists are compared, not whether anything is playing; a stopped service holding
	 * a matching playlist still counts.
	 */
	final boolean isServicePlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}

	/**
	 * One Toast is reused, with its text replaced before each show.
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
	 * present true while the service holds this playlist shows the pause button and hides play;
	 * any other case shows play and hides pause.
	 */
	private void updatePlayPauseButtons(boolean present) {
		boolean paused = false;

		if (present && isServicePlayingPlaylist()) {
			paused = true;
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			if (paused) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (paused) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * position is used both as the playlist index and as the adapter position, and the list
	 * adapter must already be set.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		ListAdapter adapter = getListAdapter();
		// A null item, or a missing service, leaves only the local index changed.
		AudioItem item = (AudioItem)adapter.getItem(position);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());			
			intent.putExtra("com.melsatec.radio.extra.TRACK_INDEX", position);			
			startService(intent);
			// Clearing the view makes updateNowPlaying rewrite the title for the new track.
			trackTitleView = null;

			// Not yet bound: the play intent is also used to bind. Bound: the screen refreshes
			// now.
			if (serviceBound == false) {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Does nothing unless the service holds this playlist. A position of -1 shows 0:00.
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
					timeCurrentView.removeCallbacks(positionRunnable);
					// Removing first keeps at most one pending update; the next one runs after
					// 1000 ms.
					timeCurrentView.postDelayed(positionRunnable, 1000L);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Deferring sets progressPending, which onCreateOptionsMenu checks and saved state preserves.
	 */
	private void showRefreshProgress() {
		// If the refresh item does not exist yet, show the progress once the options menu is created.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Clearing the pending flag stops a later menu creation from showing the spinner again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;
	}

	/**
	 * The checks run in this order: external storage mounted, playlist present, valid item, not a
	 * live stream, and ringtone only with telephony. Each failure shows its own toast. When all
	 * pass, SetRingtoneService gets the item, the playlist folder and the sound type, and its
	 * result comes back to SetRingtoneReceiver.
	 */
	private void setTrackAsSound(int trackIndex, int type) {
		String state = Environment.getExternalStorageState();

		// Check if external storage is available.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;

			// Get the selected item.
			if (playlist != null) {
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}

				if (item != null) {
					// Check if the item is a live stream and cannot be set as a ringtone.
					if (item.getSourceType().isLive()) {
						String message = getString(R.string.unable_to_set_live_stream, getTypeLabel(type));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else {
						if (!hasPhoneFeature() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// Start the service that sets the sound.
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
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
}
