/*
 * Runs playlist jobs one at a time on an IntentService worker thread. LOAD reads a named file and
 * keeps it only if it is younger than a maximum age. EXPAND rebuilds the shared current playlist
 * with extra tracks from string-array resources and may then save it. SAVE writes the current
 * playlist to a file. Each step records a status in a volatile field and in this class's private
 * SharedPreferences, which the static query methods read, and results go out as broadcasts; CANCEL
 * is caught on the main thread in onStartCommand, which flags the live helpers the worker checks.
 */
package com.melsatec.radio;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service that loads, expands and saves playlists and reports
 * the outcome through broadcasts. The current status is also kept in
 * SharedPreferences so other components can query it.
 */
public class Radio115573_PlaylistManager extends IntentService {
	
	/**
	 * Static, so one playlist is shared across the process and outlives the service; LOAD and
	 * EXPAND replace it, while EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Its name is sent by broadcastError and PLAYLIST_NOT_LOADED, so it must be set before they
	 * run; volatile because onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set by CANCEL on the main thread and never reset, so later LOAD or EXPAND intents in the
	 * same instance report cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Used to load and save playlists. 
	 */
	private volatile PlaylistFile playlistFile;
	
	/**
	 * Used to help assemble playlists. 
	 */
	private volatile PlaylistBuilder expander;
	
	public Radio115573_PlaylistManager() {
		super("Radio115573_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns UNKNOWN until setStatus has stored something; works from any context because the
	 * preferences file is found by name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.melsatec.radio.Radio115573.PlaylistManager", ContextWrapper.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				// setStatus always stores an enum name, so valueOf maps it straight back.
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * An EXPAND that saves goes EXPANDING, EXPANDED, then SAVING, so this briefly returns false
	 * between the two.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * The IntentService calls this method from the default worker thread 
	 * with the intent that started the service. When this method ends, 
	 * the service stops itself.
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();			
			
			//**********************************************************************************
			//***
			//***      LOAD PLAYLIST
			//***
			//**********************************************************************************
			if ("com.melsatec.radio.Radio115573.PlaylistManager.action.LOAD".equals(action)) {
				
				// Recorded first, so isLoadingOrExpanding turns true even if the filename is then
				// rejected.
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME");
				// Default maximum age: one day
				long maxAgeMillis = 86400000L;
				// A value of zero or less turns off the age check in loadPlaylist.
				maxAgeMillis = intent.getLongExtra("com.melsatec.radio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
				
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				
					// A cancel can arrive mid-load, so the result is dropped if the service, the
					// loader or a builder left from an earlier EXPAND reports it.
					if (!cancelled && (playlistFile == null || !playlistFile.isCancelled()) && (expander == null || !expander.isCancelled())) {
						
						// A null here carries the status loadPlaylist left: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the file reported failure without
						// throwing.
						if (playlist != null) {
							if (playlist != null) {
								Intent sendintent = new Intent();
								sendintent.setAction("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.PLAYLIST_LOADED");
								sendintent.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before broadcasting, so a receiver calling
								// getCurrentPlaylist sees the new playlist.
								setCurrentPlaylist(playlist);
								sendintent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(sendintent);
							}
						}
						else {
							Intent sendintent = new Intent();
							sendintent.setAction("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							sendintent.addCategory(Intent.CATEGORY_DEFAULT);
							sendintent.putExtra("com.melsatec.radio.PlaylistManager.extra.STATUS", status.name());
							sendintent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(sendintent);
						}
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}

			//**********************************************************************************
			//***
			//***      EXPAND CURRENT PLAYLIST
			//***
			//**********************************************************************************
			else if ("com.melsatec.radio.Radio115573.PlaylistManager.action.EXPAND".equals(action)) {
				
				// EXPAND needs a current playlist from an earlier LOAD or EXPAND; without one it
				// reports ERROR_EXPANDING with no id.
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist origPlaylist = currentPlaylist;
				if (origPlaylist != null) {
					String origPlaylistId = origPlaylist.getId();
					
					// All four ids default to zero when missing, so callers must supply each as a
					// real string-array resource id.
					int resId_files = intent.getIntExtra("com.melsatec.radio.PlaylistManager.extra.FILES_RES_ID", 0);
					int resId_titles = intent.getIntExtra("com.melsatec.radio.PlaylistManager.extra.TITLES_RES_ID", 0);
					int resId_descrips = intent.getIntExtra("com.melsatec.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int resId_trackTypes = intent.getIntExtra("com.melsatec.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String saveFilename = intent.getStringExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME");
					// A null filename still passes this test when SAVE_AFTER_EXPANDING is true;
					// savePlaylist then rejects it with ERROR_SAVING.
					boolean saveToXml = !"".equals(saveFilename) && 
							intent.getBooleanExtra("com.melsatec.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					Playlist expandedPlaylist = null;
					// The status set here is what the check after the build uses to skip a second
					// error broadcast.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylist.getId());
					}
					else if (origPlaylist != null) {
						Resources appres = getResources();
						if (appres != null) {
							// Stored in the field before building so onStartCommand and onDestroy
							// can cancel it mid-build.
							expander = new PlaylistBuilder(origPlaylist.getId(), origPlaylist.getName());
							if (expander != null) {
								String[] files = appres.getStringArray(resId_files);
								String[] titles = appres.getStringArray(resId_titles);
								String[] descriptions = appres.getStringArray(resId_descrips);
								String[] trackTypes = appres.getStringArray(resId_trackTypes);

								// The original's folder, owner and modes carry over and the
								// resource tracks are added after them.
								expandedPlaylist = expander.setAssetFolder(origPlaylist.getFolder())
								.setOwnerClassName(origPlaylist.getOwnerClassName())
								.setPlaylistMode(origPlaylist.getPlaylistMode())
								.setRepeatMode(origPlaylist.getRepeatMode())
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
							}
						}
					}
					
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancel seen before building was reported above.
					}
					else if (expander != null && expander.isCancelled()) {
						// A builder cancelled during build discards its result, and the shared
						// playlist stays the original.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, origPlaylistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent sendintent = new Intent();
							sendintent.setAction("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							sendintent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the original only on success, before
							// receivers are told.
							setCurrentPlaylist(expandedPlaylist);
							sendintent.putExtra("com.melsatec.radio.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(sendintent);
						}
						
						// Runs right after the broadcast on the same thread, so SAVED or
						// ERROR_SAVING follows PLAYLIST_EXPANDED.
						if (saveToXml) {
							savePlaylist(expandedPlaylist, saveFilename);
						}
					}
					else {
						// Reached when resources were null or build returned null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, origPlaylistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
	
			//**********************************************************************************
			//***
			//***      SAVE CURRENT PLAYLIST
			//***
			//**********************************************************************************
			else if ("com.melsatec.radio.Radio115573.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String saveFilename = intent.getStringExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, saveFilename);				
			}
			
			//**********************************************************************************
			//***
			//***      CANCEL
			//***
			//**********************************************************************************
			else if ("com.melsatec.radio.Radio115573.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * The field is updated first; commit then writes synchronously, so readStatus elsewhere sees
	 * the new value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.melsatec.radio.Radio115573.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor  = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread before the intent is queued for onHandleIntent, which lets CANCEL
	 * act while the worker is busy with an earlier intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
	        String action = intent.getAction();
	        if ("com.melsatec.radio.Radio115573.PlaylistManager.action.CANCEL".equals(action)) {
	        	cancelled = true;
	        	
	        	// Flag the running helpers so the worker thread notices the cancellation.
	        	if (playlistFile != null) {
	        		// Flags whichever PlaylistFile is current, whether it is loading or saving.
	        		playlistFile.cancelReason = CancelReason.CANCELLED;
	        	}
	        	if (expander != null) {
	        		expander.cancel();
	        	}
	        	stopSelf();
	        }
	    }
	    // The CANCEL intent is still queued and later reaches onHandleIntent, where it does
	    // nothing.
	    return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// A save under way is not interrupted on destroy; the builder below is cancelled whatever
		// the status.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
    			playlistFile.cancelReason = CancelReason.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}
		
	/**
	 * Loads the specified file into a {@link Playlist} object which is returned.
	 * The {@link #playlistFile} member is kept so that loading can be cancelled
	 * from {@link #onStartCommand(Intent, int, int)}.
	 * 
	 * @param filename
	 * @param maxAgeMillis
	 * @return The Playlist contained in the specified file, or null if it is missing, stale or unreadable
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
			
		Playlist playlist = null;
		
		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// The clock is read before load, so age is measured from when loading began.
				long currentTimeMillis = System.currentTimeMillis();
				playlistFile.load(this, filename);
				// A cancelled or failed load returns null and leaves the status as LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
					long diff = currentTimeMillis - playlistFile.lastModified;
					// Example: with the default 86400000 and a file modified two days ago, diff is
					// 172800000, over the limit, so STALE and null; a negative diff, a
					// modification time later than now, counts as stale too.
					if (maxAgeMillis > 0 && (diff < 0 || diff > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException ex) {
				// Caught before IOException, its superclass, so a missing file reports NOT_FOUND
				// rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}				
		}
		
		return playlist;
	}
	
	/**
	 * Broadcasts an error with the current status and, if given, the file name and playlist id.
	 * 
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent sendintent = new Intent();
		sendintent.setAction("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.ERROR");
		sendintent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the current status field, so callers set the error status first; filename and id
		// are added only when non-null.
		sendintent.putExtra("com.melsatec.radio.PlaylistManager.extra.STATUS", status.name());			
		if (filename != null) {
			sendintent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			sendintent.putExtra("com.melsatec.radio.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(sendintent);
	}
	
	/**
	 * Saves a playlist to a specific file.
	 * 
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, as when SAVE runs before any LOAD, or a null or empty filename gives
		// ERROR_SAVING with no write.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field so a CANCEL can reach it; onDestroy leaves it alone while the
			// status is SAVING.
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent sendintent = new Intent();
					sendintent.setAction("com.melsatec.radio.Radio115573.PlaylistManager.broadcast.PLAYLIST_SAVED");
					sendintent.addCategory(Intent.CATEGORY_DEFAULT);
					sendintent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(sendintent);
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
		else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
}
