/*
 * Runs load, expand and save requests for a playlist one at a time on the IntentService worker
 * thread, and reports each outcome by broadcast. onHandleIntent dispatches on the action: to
 * loadPlaylist, to a PlaylistBuilder that adds string-array resources to the current playlist, or
 * to savePlaylist. setStatus stores every status change in a field and in a private preferences
 * file, where the static isLoading, isExpanding and isSaving helpers read it. A cancel intent is
 * caught in onStartCommand on the main thread, so it can flag the job that is already running.
 */
package com.melsatec.radio;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio115684_PlaylistManager extends IntentService {
	
	/**
	 * Actions, broadcasts and PREFS_FILE carry this class's tag, so each manager class has its own
	 * intents and status file; the EXTRA_ keys do not.
	 */
	static final String ACTION_CANCEL = "com.melsatec.radio.Radio115684.PlaylistManager.action.CANCEL";
	static final String ACTION_EXPAND = "com.melsatec.radio.Radio115684.PlaylistManager.action.EXPAND";
	static final String ACTION_LOAD = "com.melsatec.radio.Radio115684.PlaylistManager.action.LOAD";
	static final String ACTION_SAVE = "com.melsatec.radio.Radio115684.PlaylistManager.action.SAVE";
	static final String BROADCAST_ERROR = "com.melsatec.radio.Radio115684.PlaylistManager.broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.melsatec.radio.Radio115684.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_LOADED = "com.melsatec.radio.Radio115684.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.melsatec.radio.Radio115684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.melsatec.radio.Radio115684.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.melsatec.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_FILENAME = "com.melsatec.radio.PlaylistManager.extra.FILENAME";
	static final String EXTRA_FILES_RES_ID = "com.melsatec.radio.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_MAX_AGE_MILLISECS = "com.melsatec.radio.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = "com.melsatec.radio.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.melsatec.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS = "com.melsatec.radio.PlaylistManager.extra.STATUS"; // PlaylistStatus.name()
 	static final String EXTRA_TITLES_RES_ID = "com.melsatec.radio.PlaylistManager.extra.TITLES_RES_ID";
 	static final String EXTRA_TRACK_TYPES_RES_ID = "com.melsatec.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID";
 	static final String PREFS_FILE = "com.melsatec.radio.Radio115684.PlaylistManager";
 	static final String PREF_STATUS = "STATUS";
	/**
	 * Set on the main thread by onStartCommand and read on the worker thread; nothing clears it
	 * for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Process-wide, so it outlives the service instance; LOAD and EXPAND replace it, and SAVE
	 * writes it out.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistBuilder expander;
	/**
	 * Shared by loadPlaylist and savePlaylist, so a cancel from onStartCommand reaches a save in
	 * progress as well as a load.
	 */
	private volatile PlaylistFile loader;
	/**
	 * Each new instance starts at UNKNOWN; error and NOT_LOADED broadcasts send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
    public Radio115684_PlaylistManager() {
        super("Radio115684_PlaylistManager");
    }
    
    static Playlist getCurrentPlaylist() {
    	return Radio115684_PlaylistManager.currentPlaylist;
    }
    
    /**
     * Returns the playlist only if the read succeeded and the file is new enough, else null with
     * the reason in the status; a cancelled or failed read leaves LOADING. Age is now, taken
     * before the read, minus lastModified, and a maxAgeMillis of 0 or less skips the check. With
     * the default 86,400,000 ms, a file written 25 hours before has age 90,000,000 and is STALE,
     * as is one with a future lastModified.
     */
    private Playlist loadPlaylist(String path, long maxAgeMillis) {
    	Playlist result = null;
    	this.loader = new PlaylistFile();
		if (this.loader != null) {
			try {
				long now = System.currentTimeMillis();
				this.loader.load(this, path);
				if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
					long age = now-this.loader.lastModified;
					if (maxAgeMillis<=0L || (age>=0L && age<=maxAgeMillis)) { 
						result = this.loader.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					} else this.setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND); 
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
    }
    
    /**
     * Returns the status last committed by setStatus in any instance, or UNKNOWN if none was
     * stored; valueOf reverses the stored status.name().
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = c.getSharedPreferences(Radio115684_PlaylistManager.PREFS_FILE, Context.MODE_PRIVATE);    	
    	if (prefs != null && prefs.contains(Radio115684_PlaylistManager.PREF_STATUS))
    		result = PlaylistStatus.valueOf(prefs.getString(Radio115684_PlaylistManager.PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    	return result;
    }
    
	static void setCurrentPlaylist(Playlist playlist) {
		Radio115684_PlaylistManager.currentPlaylist = playlist;
	}
    
    /**
     * A null playlist, a null or empty path, or an IOException from save all end in ERROR_SAVING
     * and an error broadcast; success stores SAVED before broadcasting the path.
     */
    private void savePlaylist(Playlist playlist, String path) {
    	boolean error = false;
    	if (playlist!=null && path!=null && !"".equals(path)) {
    		this.setStatus(PlaylistStatus.SAVING);
    		this.loader = new PlaylistFile(playlist);
    		if (this.loader != null) {
    			try {
    				this.loader.save(this, path);
					this.setStatus(PlaylistStatus.SAVED);
	    			Intent broadcast = new Intent();
	    			broadcast.setAction(Radio115684_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
	    			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    			broadcast.putExtra(Radio115684_PlaylistManager.EXTRA_FILENAME, path);
	    			this.sendBroadcast(broadcast);
				} catch (IOException e) {
					e.printStackTrace();
					error = true;
				}
    		}
    	} else error = true;
    	// setStatus comes first because broadcastError copies the current status into
    	// EXTRA_STATUS.
    	if (error) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(path, null);
    	}
    }
    
	/**
	 * commit writes synchronously, so the static helpers see the new value before any broadcast
	 * that follows.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
    	SharedPreferences prefs = this.getSharedPreferences(Radio115684_PlaylistManager.PREFS_FILE, Context.MODE_PRIVATE);    	
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
				editor.putString(Radio115684_PlaylistManager.PREF_STATUS, status.name());
	            editor.commit();
        	}
        }	
	}
	
	/**
	 * filename and playlistId are added only when non-null, so receivers must treat both extras as
	 * optional.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(Radio115684_PlaylistManager.BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(Radio115684_PlaylistManager.EXTRA_STATUS, this.status.name());
		if (filename!=null) broadcast.putExtra(Radio115684_PlaylistManager.EXTRA_FILENAME, filename);
		if (playlistId!=null) broadcast.putExtra(Radio115684_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		this.sendBroadcast(broadcast);		
	}
	
	static boolean isExpanding(ContextWrapper c) {
		return (Radio115684_PlaylistManager.readStatus(c)==PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts here and in isSaving, as an EXPAND both builds a playlist and may end in a
	 * save.
	 */
	static boolean isLoading(ContextWrapper c) {
		PlaylistStatus status = Radio115684_PlaylistManager.readStatus(c);
		return (status==PlaylistStatus.LOADING || status==PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper c) {
		PlaylistStatus status = Radio115684_PlaylistManager.readStatus(c);
		return (status==PlaylistStatus.SAVING || status==PlaylistStatus.EXPANDING);
	}
	
    @Override
    public void onCreate() {
        super.onCreate();
    }

	@Override
	public void onDestroy() { 
		// An unfinished load is marked cancelled unless the status is SAVING, so a save in
		// progress is left to finish; a running build is cancelled either way.
		if (this.status!=PlaylistStatus.SAVING) if (this.loader!=null) if (this.loader.isPending() || this.loader.isRunning()) this.loader.cancelReason = CancelReason.CANCELLED;
		if (this.expander!=null) if (this.expander.isPending() || this.expander.isRunning()) this.expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents are handled one at a time in arrival order, so loads, expands and saves never
		// overlap within one instance.
		if (intent!=null) {
			String action = intent.getAction();
			if (Radio115684_PlaylistManager.ACTION_LOAD.equals(action)) {
				// LOADING is stored first so isLoading turns true at once; a null or empty path
				// ends in ERROR_LOADING without a read.
				this.setStatus(PlaylistStatus.LOADING);
				String path = intent.getStringExtra(Radio115684_PlaylistManager.EXTRA_FILENAME);
				// 24*60*60*1000 is one day, 86,400,000 ms; a value of 0 or less accepts a file of
				// any age.
				long maxAgeMillis = intent.getLongExtra(Radio115684_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
				boolean proceedWithLoading = true;
				if (path==null || "".equals(path)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(path, null);
					proceedWithLoading = false;
				}
				if (proceedWithLoading) {
					Playlist newPlaylist = this.loadPlaylist(path, maxAgeMillis);
					// A cancel flagged on the service, the loader or the builder discards the
					// result, keeping currentPlaylist and reporting CANCELLED_LOADING even if the
					// read succeeded.
					if (!this.cancelled && (this.loader==null || !this.loader.isCancelled()) && (this.expander==null || !this.expander.isCancelled())) {
						if (newPlaylist!=null) {
							if (newPlaylist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(Radio115684_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);							
								// Stored before sending, so PLAYLIST_LOADED receivers find it
								// through getCurrentPlaylist.
								Radio115684_PlaylistManager.currentPlaylist = newPlaylist;				
								broadcast.putExtra(Radio115684_PlaylistManager.EXTRA_FILENAME, path);
								this.sendBroadcast(broadcast);
							}	
						} else {
							// The status sent is whatever loadPlaylist left: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING after a failure that threw no exception.
							Intent broadcast = new Intent();
							broadcast.setAction(Radio115684_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(Radio115684_PlaylistManager.EXTRA_STATUS, this.status.name());								
							broadcast.putExtra(Radio115684_PlaylistManager.EXTRA_FILENAME, path);
							this.sendBroadcast(broadcast);
						}
					} else { 
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(path, null);
					}
				}
			} else if (Radio115684_PlaylistManager.ACTION_EXPAND.equals(action)) {
				// EXPAND needs a currentPlaylist from a LOAD or setCurrentPlaylist; with none,
				// ERROR_EXPANDING is broadcast with neither filename nor id.
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = Radio115684_PlaylistManager.currentPlaylist;
				if (playlist!=null) {
					Playlist newPlaylist;
					String playlistId = playlist.getId();
					// All four array ids must be supplied: the 0 default names no resource, and
					// getStringArray throws NotFoundException for an unknown id.
					int fileRid = intent.getIntExtra(Radio115684_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titleRid = intent.getIntExtra(Radio115684_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptionRid = intent.getIntExtra(Radio115684_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypeRid = intent.getIntExtra(Radio115684_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					String path = intent.getStringExtra(Radio115684_PlaylistManager.EXTRA_FILENAME);
					boolean save = false;
					// A null path still sets save, since only the empty string is excluded;
					// savePlaylist then reports ERROR_SAVING.
					if (!"".equals(path)) {
						if (intent.getBooleanExtra(Radio115684_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false)) {
							save = true;
						}
					}
					if (cancelled) {
						newPlaylist = null;
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist.getId());
					} else if (playlist==null) {
							newPlaylist = null; 
					} else { 
						Resources r = this.getResources();
						if (r==null) {
							newPlaylist = null;
						} else {
							// Kept in the field so onStartCommand or onDestroy can cancel it
							// during the build.
							this.expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
							if (this.expander==null) {
								newPlaylist = null;
							} else {
								String[] files = r.getStringArray(fileRid), 
										  titles = r.getStringArray(titleRid), 
											 descriptions = r.getStringArray(descriptionRid), 
											 trackTypes = r.getStringArray(trackTypeRid);
								// Copies the current playlist's folder, owner and modes, then
								// adds the resource arrays as new items under the same id and
								// name.
								newPlaylist = expander.setAssetFolder(playlist.getFolder())
										   				     .setOwnerClassName(playlist.getOwnerClassName())
										   				     .setPlaylistMode(playlist.getPlaylistMode())
										   				     .setRepeatMode(playlist.getRepeatMode())
										   				     .addTracks(files, titles,descriptions, trackTypes)
										   				     .build();
							}
						}
					}
					// Ordered so a cancel wins: a playlist built on a cancelled builder is dropped
					// and currentPlaylist is kept.
					if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancel seen before building was reported above.
					} else if (this.expander!=null && this.expander.isCancelled()) { 
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					} else if (newPlaylist!=null) {
							// currentPlaylist is replaced before the broadcast, so receivers find
							// the new playlist under the id sent.
							this.setStatus(PlaylistStatus.EXPANDED);
							if (newPlaylist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction(Radio115684_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);							
								Radio115684_PlaylistManager.currentPlaylist = newPlaylist;				
								broadcast.putExtra(Radio115684_PlaylistManager.EXTRA_PLAYLIST_ID, newPlaylist.getId());
								this.sendBroadcast(broadcast);
							}
							// The save then stores SAVED or ERROR_SAVING and sends its own
							// broadcast, replacing EXPANDED.
							if (save) Radio115684_PlaylistManager.this.savePlaylist(newPlaylist, path);
					} else {									
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if (Radio115684_PlaylistManager.ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds when this intent is handled, so a SAVE
				// queued after an EXPAND writes the expanded playlist.
				this.setStatus(PlaylistStatus.SAVING);
				this.savePlaylist(currentPlaylist, intent.getStringExtra(Radio115684_PlaylistManager.EXTRA_FILENAME));
			} else if (Radio115684_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}	
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	   	// Runs on the main thread as each intent arrives, before it is queued, so a CANCEL reaches
	   	// the running job; super still queues the intent, and onHandleIntent ignores it.
	   	if (intent!=null)
	   		if (Radio115684_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) { 
	   			this.cancelled = true;
	   			if (this.loader != null) this.loader.cancelReason = CancelReason.CANCELLED;
	   			if (this.expander != null) this.expander.cancel();
	   			this.stopSelf();
	   		}
	   	return super.onStartCommand(intent, flags, startId);
	}
}
