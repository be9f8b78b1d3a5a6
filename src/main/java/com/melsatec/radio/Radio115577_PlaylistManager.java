/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a broadcast. A load reads a playlist file and accepts it only if the
 * file is young enough. An expand rebuilds the current playlist with tracks taken from four
 * string-array resources, and a save writes a playlist to a named file. Loaded and expanded
 * results go into the static currentPlaylist, which later expand and save requests read, so a load
 * or setCurrentPlaylist normally has to come first. Each step's status is kept in a volatile field
 * and in private shared preferences, which the static is* helpers read without a running service.
 */
package com.melsatec.radio;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio115577_PlaylistManager extends IntentService {
    // The intent actions
    public static final String ACTION_LOAD          = "com.melsatec.radio.Radio115577.PlaylistManager.action.LOAD";
    /**
     * Request actions carry this class's own prefix, so they don't match the Radio115578 class's
     * actions in the same package.
     */
    public static final String ACTION_EXPAND        = "com.melsatec.radio.Radio115577.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE          = "com.melsatec.radio.Radio115577.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL        = "com.melsatec.radio.Radio115577.PlaylistManager.action.CANCEL";

    // The broadcast actions
    public static final String ACTION_PLAYLIST_LOADED       = "com.melsatec.radio.Radio115577.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Outcome broadcasts; each carries CATEGORY_DEFAULT plus, depending on the outcome, the
     * filename, status name or playlist id extras.
     */
    public static final String ACTION_PLAYLIST_NOT_LOADED   = "com.melsatec.radio.Radio115577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED     = "com.melsatec.radio.Radio115577.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED        = "com.melsatec.radio.Radio115577.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR                 = "com.melsatec.radio.Radio115577.PlaylistManager.broadcast.ERROR";

    // The intent extras
    private static final String EXTRA_FILENAME              = "com.melsatec.radio.PlaylistManager.extra.FILENAME";
    /**
     * Unlike the actions, the extra keys have no class-specific part, and they are private
     * constants.
     */
    private static final String EXTRA_STATUS                = "com.melsatec.radio.PlaylistManager.extra.STATUS";
    private static final String EXTRA_MAX_AGE_MILLISECS     = "com.melsatec.radio.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * The four resource-ID extras name parallel string arrays that an expand turns into tracks; an
     * absent extra reads as 0.
     */
    private static final String EXTRA_FILES_RES_ID          = "com.melsatec.radio.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID         = "com.melsatec.radio.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID   = "com.melsatec.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID    = "com.melsatec.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only on an expand, and only when the filename extra is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING  = "com.melsatec.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID           = "com.melsatec.radio.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Key of the persisted status inside the preferences file named after this class; setStatus
     * writes it and getStatus reads it.
     */
    private static final String STATUS_PREFERENCE_KEY 	    = "STATUS";

    // The generated playlist
    private static Playlist currentPlaylist = null;

    /**
     * Returns the playlist stored by the last successful load or expand, or by setCurrentPlaylist;
     * null until one of these runs.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets other code seed or replace the playlist that expand and save requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    // Other fields. Marked as volatile because they are accessed both from onStartCommand(...)
    // and from the worker thread running onHandleIntent(...):
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request in onStartCommand; load and expand handling check it.
     */
    private volatile boolean cancelled;
    /**
     * Holds the file object of the latest load or save so a cancel request and onDestroy can reach
     * it.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Builder of the latest expand, kept for the same reason; a load also checks it for
     * cancellation.
     */
    private volatile PlaylistBuilder expander;

    /**
     * Gets the status of the playlist.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        // Stays UNKNOWN when no status has been persisted yet.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(
                "com.melsatec.radio.Radio115577.PlaylistManager"
            , MODE_PRIVATE
        );
        if (preferences != null && preferences.contains(STATUS_PREFERENCE_KEY)) {
            // The stored string is an enum name written by setStatus, so valueOf maps it back to
            // the constant.
            status = PlaylistStatus.valueOf(
                    preferences.getString(
                            STATUS_PREFERENCE_KEY
                            , PlaylistStatus.UNKNOWN.name()
                    )
            );
        }

        return status;
    }

    /**
     * Sets the status and persists it using Shared Preferences
     */
    private void setStatus(PlaylistStatus status) {
        // The field feeds broadcastError and onDestroy on this instance; the preference copy lets
        // the static helpers see the same value.
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(
                "com.melsatec.radio.Radio115577.PlaylistManager"
                , MODE_PRIVATE
        );
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(STATUS_PREFERENCE_KEY, status.name());
                // commit() writes synchronously on the worker thread, so the stored status is
                // already current when the broadcast that follows goes out.
                editor.commit();
            }
        }
    }

    /**
     * Creates the service with a named worker thread.
     */
    public Radio115577_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Radio115577_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel the playlist file read/write if active:
        if (status != PlaylistStatus.SAVING) {
            // While the status is SAVING the file operation is left to finish; otherwise a pending
            // or running read is flagged cancelled.
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.cancelReason = CancelReason.CANCELLED;
            }
        }

        // Cancel the playlist expander if active:
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            // Only a builder that is still pending or running is cancelled.
            expander.cancel();
        }

        // The superclass call comes last so the cancel flags are set before teardown.
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // This runs on the main thread before the intent is queued, so a cancel reaches work
            // the worker is already doing.
            final String action = intent.getAction();

            // Cancel the service if required:
            if (ACTION_CANCEL.equals(action)) {
                // Handling that checks this flag after its current step sees the cancel.
                cancelled = true;

                // Cancel the playlist file read/write if active:
                if (playlistFile != null) {
                    playlistFile.cancelReason = CancelReason.CANCELLED;
                }

                // Cancel the playlist expander if active:
                if (expander != null) {
                    expander.cancel();
                }

                // Requests the stop; onDestroy then cancels anything still pending or running.
                stopSelf();
            }
        }
        // The cancel intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first so isLoading reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is AlarmManager.INTERVAL_DAY, 86,400,000 ms; a value of
                // 0 or less turns the age check off in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);

                // Stop if playlist file load in error i.e. if the filename is unspecified (null or empty)
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING, or leaves LOADING
                // when the read failed without an exception; it returns non-null only on the FRESH
                // path.
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                // Loading cancelled:
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                    // Checked before the result, so a cancel wins even when a playlist was read;
                    // an expander cancelled during an earlier expand also counts.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                // Load complete:
                else if (playlist != null) {
                    // Broadcast the "playlist loaded" event
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast so receivers calling getCurrentPlaylist see
                        // the new playlist; the status stays FRESH.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
                // Playlist not loaded
                else {
                    // Broadcast the "playlist not loaded" event
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status extra tells receivers why, for example STALE when the file was
                    // older than the maximum age or NOT_FOUND when it was missing.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Works on a local reference, so a setCurrentPlaylist call during the build
                // doesn't change the source midway.
                final Playlist sourcePlaylist = currentPlaylist;

                // Stop if no playlist to expand
                if (sourcePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                // Read once so the cancel and error broadcasts below can name the source playlist.
                final String playlistId = sourcePlaylist.getId();

                Playlist expandedPlaylist = null;

                // Get the resource IDs
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                // All four IDs must name string arrays; 0, the default when an extra is absent, is
                // not a valid resource ID.
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                // Get the filename to use for the expanded playlist and the 'save after expand' flag:
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes the empty-string test; savePlaylist then rejects it with
                // ERROR_SAVING.
                boolean isSaveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                // Stop if playlist expand was cancelled
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    // A cancel that arrived before this point skips the build entirely.
                    broadcastError(null, sourcePlaylist.getId());
                }
                // Expand the playlist
                else {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The builder goes into the field before building so a cancel request or
                        // onDestroy can stop it mid-build.
                        expander = new PlaylistBuilder(
                                sourcePlaylist.getId()
                                , sourcePlaylist.getName()
                        );
                        if (expander != null) {
                            // The arrays go to addTracks as parallel lists; folder, owner class
                            // name, playlist mode and repeat mode carry over from the source
                            // playlist.
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            expandedPlaylist = expander.setAssetFolder(sourcePlaylist.getFolder())
                                    .setOwnerClassName(sourcePlaylist.getOwnerClassName())
                                    .setPlaylistMode(sourcePlaylist.getPlaylistMode())
                                    .setRepeatMode(sourcePlaylist.getRepeatMode())
                                    .addTracks(files
                                            , titles
                                            , descriptions
                                            , trackTypes
                                    )
                                    .build();
                        }
                    }
                }

                // Expand complete:

                // Stop if playlist expand was cancelled by the user
                if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                    // The cancel seen before building was reported above.
                }
                else if (expander != null && expander.isCancelled()) {
                    // The empty branch above keeps an early cancel from being broadcast twice;
                    // this branch covers a builder cancelled while it was building.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                // Playlist expand success
                else if (expandedPlaylist != null) {
                    // The status then moves to EXPANDED, and on to SAVING and then SAVED or
                    // ERROR_SAVING if a save follows.
                    setStatus(PlaylistStatus.EXPANDED);

                    // Broadcast the "playlist expanded" event
                    if (expandedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the source as the shared current playlist
                        // before receivers hear of it.
                        currentPlaylist = expandedPlaylist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                        sendBroadcast(broadcastIntent);
                    }

                    if (isSaveAfterExpanding) {
                        // The save runs in the same worker pass, after the expanded broadcast, and
                        // sends its own saved or error broadcast.
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                // Error during playlist expand
                else {
                    // Reached when getResources returned null or build produced no playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // savePlaylist reports ERROR_SAVING if no current playlist exists yet or the
                // filename is null or empty.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand(...)
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // Replaces the shared field so a cancel request or onDestroy acts on this read.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // Remember the current time so we can use this to compute
                // the age of the playlist file after reading it:
                long currentTime = System.currentTimeMillis();
                // A missing file surfaces as FileNotFoundException and other read errors as
                // IOException; a cancel or a failure without an exception shows up through
                // isCancelled and hasFailed.
                playlistFile.load(this, filename);

                // Only continue if the read was neither cancelled nor interrupted:
                if ( ! playlistFile.isCancelled() && ! playlistFile.hasFailed()) {
                    // Only consider the playlist file if it's not too old:
                    long ageMillisecs = currentTime - playlistFile.lastModified;
                    // Example: with the one-day default, a file modified 90,000,000 ms before
                    // currentTime is STALE; a lastModified after currentTime gives a negative age
                    // and is also STALE unless maxAgeMillisecs is 0 or less.
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
                        // Create the playlist:
                        playlist = playlistFile.getPlaylist(this);

                        // FRESH is set whether or not getPlaylist returned a playlist.
                        setStatus(PlaylistStatus.FRESH);
                    }
                    // Playlist is stale:
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            // Playlist file doesn't exist:
            catch (FileNotFoundException e) {
                // This catch must stay above the IOException one, because FileNotFoundException is
                // a subclass and Java rejects a subclass catch placed after its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null on every path except FRESH with a playlist from getPlaylist.
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Stop if playlist file save in error i.e. if the filename is unspecified (null or empty)
        if (playlist == null || filename == null || "".equals(filename)) {
            // Also covers a SAVE request sent before any load or expand has set currentPlaylist.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING is set before the file object is created so onDestroy leaves this write running.
        setStatus(PlaylistStatus.SAVING);

        // Now safe to build and save a new playlist file:
        playlistFile = new PlaylistFile(playlist);
        if (playlistFile != null) {
            try {
                // An IOException from the write leads to ERROR_SAVING and an error broadcast
                // instead of the saved broadcast.
                playlistFile.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                // Broadcast the "playlist saved" event
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra carries whatever the caller just set, such as ERROR_LOADING or
        // CANCELLED_EXPANDING.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            // Load and save errors name the file; expand errors name the playlist id instead, or
            // neither when there was no source playlist.
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Checks if playlist is being expanded.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so it answers without a running service and still shows the
        // last state after the service has stopped.
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks if playlist is being loaded or expanded.
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading as well.
        return (
                status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING
        );
    }

    /**
     * Checks if playlist is being saved or expanded.
     */
    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        // EXPANDING also counts as saving, so during an expand both isLoading and isSaving return
        // true.
        return (
                status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING
        );
    }

}
