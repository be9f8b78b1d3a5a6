package com.melsatec.radio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service that loads, expands and saves a playlist; each request runs on the
 * IntentService worker thread one at a time, while CANCEL is acted on at once from onStartCommand
 * on the main thread.
 */
public class Radio115591_PlaylistManager extends IntentService {

	/**
	 * Static so the playlist outlives one service instance; LOAD and EXPAND replace it only on
	 * success, and SAVE writes whatever it holds.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Set on the main thread by CANCEL and never reset, so every later request to this same
	 * instance is reported as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Volatile because onStartCommand and onDestroy read it from the main thread while the worker
	 * thread replaces it.
	 */
	private volatile PlaylistBuilder expander;

	/**
	 * The playlist file in use by this service (to load or save).
	 */
	private volatile PlaylistFile storage;
	
	/**
	 * The current status of this PlaylistManager, from the perspective of
	 * client applications. Changes to this member variable must automatically
	 * trigger an update of the {@link #getStatus(ContextWrapper)} setting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio115591_PlaylistManager() {
		super("Radio115591_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns null whenever no playlist was read; the status set here (STALE, FRESH, NOT_FOUND,
	 * ERROR_LOADING) tells the caller why.
	 */
	private Playlist loadPlaylist(final String filename,
			final long fileFreshnessMillis) {
		Playlist playlist = null;

		storage = new PlaylistFile();

		if (storage != null) {
			try {
				// Taken before loading, so the age is measured from when the request started, not
				// from when the slow load ended.
				final long now = System.currentTimeMillis();

				storage.load(this, filename);

				// Read the playlist only if loading was neither cancelled nor
				// failed.
				if (!storage.isCancelled() && !storage.hasFailed()) {
					// A negative age means the file claims a modification time in the future; it
					// is treated as stale.
					final long age = now - storage.lastModified;

					// Has this file become too old to trust?
					if ((fileFreshnessMillis > 0)
							&& ((age < 0) || (age > fileFreshnessMillis))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (final FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the status that setStatus wrote, so other components can query it without binding to
	 * the service; UNKNOWN when nothing was written yet.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = context.getSharedPreferences(
				"com.melsatec.radio.Radio115591.PlaylistManager",
				Context.MODE_PRIVATE);

		if ((prefs != null) && prefs.contains("STATUS")) {
			final String statusStr = prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name());

			// valueOf throws IllegalArgumentException if the stored text is not a constant name of
			// PlaylistStatus.
			status = PlaylistStatus.valueOf(statusStr);
		}

		return status;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves the specified {@link Playlist} into the specified file.
	 * 
	 * @param playlist The {@link Playlist} to be saved.
	 * @param filename The file in which the specified playlist is to be saved.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null or empty filename, or a null playlist, skips writing and falls through to
		// ERROR_SAVING below.
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			storage = new PlaylistFile(playlist);

			if (storage == null) {
				return;
			}

			try {
				storage.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				// Inform the rest of the application that saving the
				// playlist succeeded.
				final Intent intent = new Intent();
				intent.setAction("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);

				// Returns so the failure status and error broadcast after the try block run only
				// on a missing argument or an IOException.
				return;
			} catch (final IOException ex) {
				ex.printStackTrace();
			}
		}

		// Saving the playlist failed.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Every status change goes through here so the in-memory field and the shared preference stay
	 * equal.
	 */
	private void setStatus(final PlaylistStatus status) {
		// Update the in-memory state.
		this.status = status;

		// Make the new status public.
		final SharedPreferences prefs = getSharedPreferences(
				"com.melsatec.radio.Radio115591.PlaylistManager",
				Context.MODE_PRIVATE);

		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so a client reading getStatus right after a
				// broadcast sees this value.
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra carries the status set just before the call, so callers must call setStatus
	 * first.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		// Inform the rest of the application that an operation on the
		// playlist failed for some reason.
		final Intent intent = new Intent();
		intent.setAction("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.melsatec.radio.PlaylistManager.extra.STATUS", status.name());

		if (filename != null) {
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistId != null) {
			intent.putExtra("com.melsatec.radio.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(intent);
	}
	
	static boolean isExpanding(final ContextWrapper context) {
		return PlaylistStatus.EXPANDING == getStatus(context);
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);

		return (PlaylistStatus.LOADING == status)
				|| (PlaylistStatus.EXPANDING == status);
	}

	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);

		return (PlaylistStatus.SAVING == status)
				|| (PlaylistStatus.EXPANDING == status);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel any running load or save task, unless a save is in progress.
		if ((status != PlaylistStatus.SAVING)
				&& (storage != null)
				&& (storage.isPending() || storage.isRunning())) {
			storage.cancelReason = CancelReason.CANCELLED;
		}

		// Stop a running expansion of the playlist.
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Runs on the worker thread; the three actions set LOADING, EXPANDING or SAVING first so
	 * polling clients see work in progress.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		// Handle the supplied Intent only if it specifies a meaningful action.
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.melsatec.radio.Radio115591.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent
						.getStringExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME");

				// Default maximum age is 86400000 ms, one day.
				final long fileFreshnessMillis = intent.getLongExtra(
						"com.melsatec.radio.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				if ((filename == null) || "".equals(filename)) {
					// There's no filename to load from.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// The client code supplied a filename to load from.
					final Playlist playlist = loadPlaylist(filename,
							fileFreshnessMillis);

					// Cancel is checked after the load, since the flags may be set from the main
					// thread while loading runs.
					if (cancelled || ((storage != null) && storage.isCancelled())
							|| ((expander != null) && expander.isCancelled())) {
						// Loading the playlist was cancelled halfway through.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						// Inform the rest of the application that loading the
						// metadata succeeded.
						final Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);

						// Stored only on success, so a failed or cancelled load keeps the previous
						// playlist.
						currentPlaylist = playlist;

						broadcastIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME",
								filename);

						sendBroadcast(broadcastIntent);
					} else {
						// Loading the playlist metadata failed, for whatever
						// reason.

						// Inform the rest of the application that loading the
						// playlist failed.
						final Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.STATUS",
								status.name());

						broadcastIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", filename);

						sendBroadcast(broadcastIntent);
					}
				}
			} else if ("com.melsatec.radio.Radio115591.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				boolean savePlaylist = false;

				final Playlist playlist = currentPlaylist;

				if (playlist == null) {
					// Expanding the playlist failed.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlistId = playlist.getId();

					// Zero means no resource id was supplied; getStringArray then throws
					// Resources.NotFoundException.
					final int filesResourceId = intent.getIntExtra("com.melsatec.radio.PlaylistManager.extra.FILES_RES_ID",
							0);
					final int titlesResourceId = intent.getIntExtra("com.melsatec.radio.PlaylistManager.extra.TITLES_RES_ID",
							0);
					final int descriptionsResourceId = intent.getIntExtra(
							"com.melsatec.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesResourceId = intent.getIntExtra("com.melsatec.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
					final String filename = intent
							.getStringExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME");

					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					if (!"".equals(filename)
							&& intent.getBooleanExtra(
									"com.melsatec.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
						// Save the playlist to a file after it has been
						// expanded.
						savePlaylist = true;
					}

					Playlist newPlaylist = null;
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else if (playlist != null) {
						final Resources resources = getResources();

						if (resources != null) {
							expander = new PlaylistBuilder(playlist.getId(),
									playlist.getName());

							if (expander != null) {
								final String[] resourceFiles = resources
										.getStringArray(filesResourceId);
								final String[] resourceTitles = resources
										.getStringArray(titlesResourceId);
								final String[] resourceDescriptions = resources
										.getStringArray(descriptionsResourceId);
								final String[] resourceTypes = resources
										.getStringArray(typesResourceId);

								newPlaylist = expander
										.setAssetFolder(playlist
												.getFolder())
										.setOwnerClassName(
												playlist.getOwnerClassName())
										.setPlaylistMode(
												playlist.getPlaylistMode())
										.setRepeatMode(
												playlist.getRepeatMode())
										.addTracks(resourceFiles,
												resourceTitles,
												resourceDescriptions,
												resourceTypes).build();
							} else {
								newPlaylist = null;
							}
						} else {
							newPlaylist = null;
						}
					}

					// Checked before the result so a build cut short by CANCEL is reported as
					// cancelled even if it returned a playlist.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancel seen before building was reported above.
					} else if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (newPlaylist != null) {
						// Expanding the loaded playlist succeeded.
						setStatus(PlaylistStatus.EXPANDED);

						if (newPlaylist != null) {
							// Inform the rest of the application that
							// expanding the playlist succeeded.
							final Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction("com.melsatec.radio.Radio115591.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);

							// Replaced before the broadcast goes out so receivers reading
							// getCurrentPlaylist see the expanded playlist.
							currentPlaylist = newPlaylist;

							broadcastIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.PLAYLIST_ID",
									newPlaylist.getId());

							sendBroadcast(broadcastIntent);
						}

						if (savePlaylist) {
							// Runs after EXPANDED is broadcast, so a save failure follows a
							// success broadcast and sets the status to ERROR_SAVING.
							savePlaylist(newPlaylist, filename);
						}
					} else {
						// Expanding the loaded playlist failed.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if ("com.melsatec.radio.Radio115591.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				final Playlist playlist = currentPlaylist;
				final String filename = intent
						.getStringExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			}else if ("com.melsatec.radio.Radio115591.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand().
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, which lets CANCEL reach work the worker
	 * thread is still doing.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if ("com.melsatec.radio.Radio115591.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;

				if (storage != null) {
					storage.cancelReason = CancelReason.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}
	
				// The CANCEL intent is still queued by the superclass call below.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

}
