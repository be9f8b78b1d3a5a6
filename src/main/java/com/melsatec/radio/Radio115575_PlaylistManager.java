/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through broadcasts. A LOAD reads a PlaylistFile and, if it is recent
 * enough, makes it the static current playlist. An EXPAND rebuilds the current playlist through a
 * PlaylistBuilder, adding tracks from four string-array resources, and can then chain a save. A
 * SAVE writes the current playlist to a file. Every state change goes through updateStatus, which
 * also stores the status in SharedPreferences so the static readStatus helpers can report progress
 * to other components. A CANCEL is handled in onStartCommand on the main thread: it flags the
 * running storage or builder and stops the service.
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

/**
 * The storage, expander and cancelled fields are not cleared between intents, so each intent sees
 * whatever earlier intents in this service instance left behind.
 */
public class Radio115575_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives the service instance. A successful LOAD or EXPAND sets it, and so
     * does setCurrentPlaylist; EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * updateStatus keeps it equal to the stored preference.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save, so cancel handling in onStartCommand and onDestroy reaches
     * the PlaylistFile currently in use.
     */
    private volatile PlaylistFile storage; 
    private volatile PlaylistBuilder expander; 
    /**
     * Set only by a CANCEL in onStartCommand and never reset, so every later LOAD or EXPAND
     * handled by this instance reports a cancel.
     */
    private volatile boolean cancelled;

    public Radio115575_PlaylistManager() {
        super("Radio115575_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return Radio115575_PlaylistManager.currentPlaylist;
    }
    
    /**
     * Returns UNKNOWN when no status has been written yet. A stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Uses the same preferences file and key that updateStatus writes, so any component sees
        // the last status the service committed.
        SharedPreferences prefs = ctx.getSharedPreferences("com.melsatec.radio.Radio115575.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));            
        }
        return result;
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
        Radio115575_PlaylistManager.currentPlaylist = playlist;
    }
    
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * Each helper reads the stored status afresh, so two calls made while the worker runs can see
     * different states.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        //Cancel the activities
        if (this.status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.cancelReason = CancelReason.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.melsatec.radio.Radio115575.PlaylistManager.action.LOAD".equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, that is 24 hours. A value of zero or
                // less turns the age check in loadPlaylist off.
                final long max_age = intent.getLongExtra("com.melsatec.radio.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A missing or empty filename ends in ERROR_LOADING before any storage object is
                // created.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    //Attempt to load the playlist
                    Playlist playlist = loadPlaylist(filename, max_age);
                    // Checked before the result, so a playlist that did load is still dropped once
                    // a cancel arrived. The expander may remain from an earlier EXPAND in this
                    // instance, and its cancel also counts here.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);                                
                    } else if (playlist == null) {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // STATUS gives the reason nothing loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING from loadPlaylist. It is still LOADING when the storage
                        // reported failure without throwing.
                        resultIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.STATUS", status.name());
                        resultIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(resultIntent);                    
                    } else if (playlist != null) {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast so receivers calling getCurrentPlaylist see
                        // the new playlist; the status stays FRESH.
                        currentPlaylist = playlist;
                        resultIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(resultIntent);
                    }
                }                
            } else if ("com.melsatec.radio.Radio115575.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so a setCurrentPlaylist call from another thread cannot
                // swap the playlist midway through the build.
                final Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlist_id = playlist.getId();
                    // Each resource id defaults to 0 when its extra is absent.
                    int files_res_id = intent.getIntExtra("com.melsatec.radio.PlaylistManager.extra.FILES_RES_ID", 0), 
                            titles_res_id = intent.getIntExtra("com.melsatec.radio.PlaylistManager.extra.TITLES_RES_ID", 0), 
                            descriptions_res_id = intent.getIntExtra("com.melsatec.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0), 
                            types_res_id = intent.getIntExtra("com.melsatec.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag and a filename other than the empty string. A null
                    // filename passes this test and then ends in ERROR_SAVING inside savePlaylist.
                    boolean saving = !"".equals(filename) && intent.getBooleanExtra("com.melsatec.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    //Expand the playlist
                    Playlist expanded_playlist = null;                
                    // The cancelled flag can already be set by a CANCEL handled in onStartCommand
                    // during an earlier intent.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());                                
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            //Expand the playlist
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(files_res_id);
                                String[] titles = res.getStringArray(titles_res_id);
                                String[] descriptions = res.getStringArray(descriptions_res_id);
                                String[] types = res.getStringArray(types_res_id);
                                // Keeps the playlist's folder, owner and modes and adds the tracks
                                // built from the four parallel resource arrays.
                                expanded_playlist = expander.setAssetFolder(playlist.getFolder()).setOwnerClassName(playlist.getOwnerClassName()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).
                                    addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // Works because status was set to CANCELLED_EXPANDING earlier in this same
                    // call, which avoids a second error broadcast for one cancel.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancel seen before building was reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);                                
                    } else if (expanded_playlist == null) {
                        //Expanding failed
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);                    
                    } else {
                        //Notify success via an expanded broadcast
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (expanded_playlist != null) {
                            Intent resultIntent = new Intent();
                            resultIntent.setAction("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast,
                            // so receivers read the new tracks.
                            currentPlaylist = expanded_playlist;
                            resultIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.PLAYLIST_ID", expanded_playlist.getId());
                            sendBroadcast(resultIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so listeners see EXPANDED
                        // first, then SAVING, then SAVED or ERROR_SAVING.
                        if (saving) {
                            savePlaylist(expanded_playlist, filename);
                        } 
                    }
                }
            } else if ("com.melsatec.radio.Radio115575.PlaylistManager.action.SAVE".equals(action)) {
                // Setting SAVING first keeps onDestroy from marking the storage cancelled while
                // the save runs.
                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME");
                // Saves whichever playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                savePlaylist(playlist, filename);
            } else if ("com.melsatec.radio.Radio115575.PlaylistManager.action.CANCEL".equals(action)) {
                // Do nothing
            }
        }
    }
    
    /**
     * Returns the playlist only when the file loads without cancel or failure and is no older than
     * max_age. Otherwise it returns null and the status says why, except after a cancel or a
     * silent failure, where the status is left unchanged.
     */
    private Playlist loadPlaylist(String filename, long max_age) {
        Playlist playlist = null;
        storage = new PlaylistFile();
        if (storage != null) {
            try {
                // The time is taken before loading, so time spent reading the file does not count
                // toward its age.
                long now = System.currentTimeMillis();
                //First, load the file, if it is there; the function may be interrupted
                storage.load(this, filename);
                //Attempt to load 
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    long age = now - storage.lastModified;
                    // Example: with max_age 86400000 and a file last modified 90000000 ms ago, age
                    // exceeds the limit, so the status becomes STALE and null is returned. A
                    // modification time in the future gives a negative age and is also STALE.
                    if (max_age > 0 && (age < 0 || age > max_age)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfex) {
                playlist = null;
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                playlist = null;
                ioex.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Checks its inputs, then writes the file and broadcasts PLAYLIST_SAVED. Bad input or an
     * IOException is reported as ERROR_SAVING through the error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Set again here because calls from EXPAND arrive with status EXPANDED, and onDestroy
            // relies on SAVING to leave the storage alone.
            updateStatus(PlaylistStatus.SAVING);
            // Assigned to the field before writing, so cancel requests reach this file.
            storage = new PlaylistFile(playlist);
            if (storage != null) {
                try {
                    //Saving the playlist
                    storage.save(this, filename);
                    // SAVED is reached only when save returns without an IOException.
                    updateStatus(PlaylistStatus.SAVED);                           
                    Intent resultIntent = new Intent();
                    //Notify completion by a broadcast
                    resultIntent.setAction("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    resultIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(resultIntent);
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }        
    }
    
    /**
     * Updates the field and the stored preference together. commit writes synchronously, so
     * readStatus in other components sees the value before the next step runs.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.melsatec.radio.Radio115575.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }        
    }
    
    /**
     * STATUS comes from the field, so callers call updateStatus before this. Filename and playlist
     * id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.ERROR");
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
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread while onHandleIntent may be busy on the worker,
        // so these flags reach work in progress instead of waiting in the queue.
        if (intent != null && "com.melsatec.radio.Radio115575.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (storage != null) {
                storage.cancelReason = CancelReason.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // The CANCEL intent is still passed to super, which queues it for onHandleIntent,
            // where that action does nothing.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
}
