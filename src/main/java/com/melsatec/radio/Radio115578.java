/*
 * Runs an audio list screen: it shows a Playlist in a list, binds to AudioService and drives
 * playback with service intents, and asks Radio115578_PlaylistManager to load, expand and save the
 * playlist. The activity keeps its own playlist and pushes it into the service before play
 * requests. isPlayingPlaylist compares the two, and decides whether service broadcasts and player
 * controls act on this screen. onStart binds the service and registers the three receivers, onStop
 * undoes both, and the receivers call back through the package-level static helpers. The scroll
 * position and modes go to SharedPreferences, and the track info state travels through the saved
 * instance Bundle.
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
import android.text.format.DateUtils;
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
 * Serves as the click listener that onCreate attaches to the play, pause and stop buttons, and
 * handles the other player bar ids in onClick.
 */
public class Radio115578 extends SherlockListActivity implements View.OnClickListener
{

    /**
     * Ids passed to showDialog and matched by onCreateDialog and onPrepareDialog.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_TASK_DIALOG = 3;
    
    /**
     * Asset folder given to PlaylistBuilder, both for the playlist built in onCreate and for the
     * one sent to be expanded.
     */
    private static final String PLAYLIST_RESOURCE = "Radio115578/radio_playlist_493574_503402_115578";
    /**
     * File name sent with every LOAD, EXPAND and SAVE request to the playlist manager.
     */
    private static final String PLAYLIST_FILE = "Radio115578_playlist.json";

    private static boolean sDefaultFlag = true; 

    // A single resolver is shared by all instances.
    static private ThemeHelper themeResolver = new ThemeHelper();

    // Broadcast receivers for the AudioService, the ringtone service and the playlist manager.
    private Radio115578$AudioServiceReceiver audioServiceReceiver;
    private Radio115578$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio115578$SetRingtoneReceiver ringtoneReceiver;

    // Background task cancelled when the activity stops.
    private CacheSyncTask3 pendingTask;
	// Keep our own playlist object as we expand it, then we set it into the AudioService.
    Playlist playlist;
    /**
     * List scroll state taken in onSaveInstanceState or onRestoreInstanceState and applied once in
     * onResume, which then clears it.
     */
    private Parcelable listState;
    CacheStore playlistLoadTask;

    // The currently selected theme that this activity is using.
    int themeId = -1;

    // The playlist view and related items.
    private int listOffset;

    // The "track information" dialog and related items.
    private View trackInfoView;
    /**
     * True while the track info dialog is showing. It is saved across recreation, and
     * onPrepareDialog fills the dialog only when it is set.
     */
    boolean showingTrackInfo;
    /**
     * The track info values live on the activity so that onPrepareDialog can fill the dialog from
     * them and onSaveInstanceState can carry them through a recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog's scroll view, saved in onSaveInstanceState and reset to
     * 0 by resetTrackInfoScrollY.
     */
    int trackInfoScrollY;
    /**
     * The running info lookup started in onPrepareDialog; onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose info is being fetched. A non-null value marks a lookup in progress; it is saved
     * across recreation so onCreate can tell that a lookup has to be restored.
     */
    AudioItem gettingTrackInfoItem;
    
    /**
     * When set, refreshList may start track 0 after filling the list; onCreate clears it.
     */
    boolean pendingScroll;
    boolean blinkOn = false;

    /**
     * Whether the playlist goes through the manager (load, expand, save) rather than being built
     * directly in onCreate. It also decides whether onRestart and onStop talk to the manager.
     */
    private boolean playlistExpandable;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;
    /**
     * Set when the refresh indicator was asked for before the menu item existed;
     * onCreateOptionsMenu shows it once the item is found.
     */
    private boolean progressPending;

    // The player buttons in the player bar and related items.
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Package-visible so the audio receiver can move it directly. It stays null until
     * resetProgress looks it up, and onStop clears it.
     */
    SeekBar seekBar;
    boolean playerActive;
    /**
     * Looked up lazily by setCurrentTimeText. progressUpdater is posted on this view, so no
     * periodic update runs until the view has been found.
     */
    TextView currentTimeView;
    
    // The action bar refresh item.
    private MenuItem refreshMenuItem;

    /**
     * Read again from PodcastPreferences on every onStart.
     */
    PlayerType playerType = PlayerType.STREAM;
    // The status message. Typically the name of the track being played.
    String statusText;
    // The main text view showing the current status.
    private TextView trackTitleView;
    
    /**
     * Both its drawables are dropped in onDestroy.
     */
    private ImageView backgroundImage;
    
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    
    /**
     * Gates the share entry in the context menu and its handling in onContextItemSelected.
     */
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the share item with its action provider or removes
     * it.
     */
    private boolean shareProviderEnabled = false;
    
    // The reference to the service in the foreground/UI thread.
    AudioService audioService;
    /**
     * Set through the cache connection. While it is null, the download and delete actions are sent
     * as intents to AudioCacheService instead of direct calls.
     */
    AudioCacheService audioCacheService;
    /**
     * serviceConnected and serviceBinding together stop onStart and playTrack from binding twice,
     * and onStop unbinds when either one is set.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;

    /**
     * A single toast reused by showMessage, so a new message replaces the text on screen instead
     * of queueing behind it.
     */
    private Toast toast = null;
    /**
     * While these three are false, onCreateContextMenu adds no ringtone, notification or alarm
     * entry, and onContextItemSelected skips those groups.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;

    /**
     * Used by onPrepareDialog to post the fallback runnables onto the main thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    // The connections to the audio service and the audio cache service.
    private ServiceConnection audioConnection = new AudioServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
    /**
     * Started by startProgressTimer when the player pauses and stopped by stopProgressTimer on
     * other state changes.
     */
    PositionTicker progressTimer = new PositionTicker(new BlinkRunnable3(this));
    /**
     * Posted on the time view one second ahead by updateProgress while the service plays.
     */
    Runnable progressUpdater = new ProgressRunnable(this);

    /**
     * Turns a seek position into the time label text through TextFormats.formatDuration.
     */
    static String formatTime(int position) {
        return TextFormats.formatDuration(position);
    }

    /**
     * Builds the text for sharing an item. It starts with the title and adds the non-empty artist,
     * album and year in parentheses, joined by commas. When the item shows its URI, the URI
     * follows after a space. Example: title Jazz, empty artist, album A and year 1999 give Jazz
     * (A, 1999). With no title only the URI is used. The result always goes through the
     * listening_to string, with an empty argument for a null item.
     */
    private String describeItem(AudioItem item) {
        String itemDescription = "";
        if(item != null)
        {
            itemDescription = item.getTitle();
            if((itemDescription != null) && (itemDescription.length() > 0))
            {
                // album holds the artist, country the album and genre the year; the output keeps
                // that order.
                String album = item.getArtist();
                String country = item.getAlbum();
                String genre = item.getYear();
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasCountry = (country != null) && (country.length() > 0);
                boolean hasGenre = (genre != null) && (genre.length() > 0);
                if((hasAlbum == true) || (hasCountry == true) || (hasGenre == true))
                {
                    itemDescription = itemDescription + " (";
                    if(hasAlbum == true)
                    {
                        itemDescription = itemDescription + album;
                        if(hasCountry == true)
                            itemDescription = itemDescription + ", " + country;
                        if(hasGenre == true)
                            itemDescription = itemDescription + ", " + genre;
                    } else
                    if(hasCountry == true)
                    {
                        itemDescription = itemDescription + country;
                        if(hasGenre == true)
                            itemDescription = itemDescription + ", " + genre;
                    } else
                    if(hasGenre == true)
                        itemDescription = itemDescription + genre;
                    itemDescription = itemDescription + ")";
                }
                if(item.showsUri() == true)
                {
                    if(itemDescription.length() > 0)
                        itemDescription = itemDescription + " ";
                    itemDescription = itemDescription + item.getUri();
                }
            } else
            {
                // Without a title the description is just the URI, or an empty string when the URI
                // is missing too.
                itemDescription = item.getUri();
                if((itemDescription == null) || (itemDescription.length() <= 0))
                    itemDescription = "";
                else
                    itemDescription = item.getUri();
            }
        }
        // The description becomes the argument of the listening_to format string.
        return getString(R.string.listening_to, itemDescription);
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, index valid, item not
     * a live stream, then telephony (checked for TYPE_RINGTONE only). Each failure shows a long
     * toast. On success SetRingtoneService is started, and its result comes back through
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if("mounted".equals(Environment.getExternalStorageState()))
        {
            if(playlist != null)
            {
                AudioItem item;
                boolean validItem = false;
                // An index that isValidIndex rejects gives a null item, which leads to the
                // could-not-get-item toast.
                if(playlist.isValidIndex(position))
                    validItem = true;
                if(validItem == true)
                    item = playlist.getItem(position);
                else
                    item = null;
                if(item != null)
                    if(item.getSourceType().isLive())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    else
                    if((hasTelephony() == true) || (ringtoneType != RingtoneManager.TYPE_RINGTONE))
                    {
                        // The service gets the item, the playlist's folder and the ringtone type,
                        // and reports back with a RINGTONE_SET or ERROR broadcast.
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.melsatec.radio.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtoneIntent.putExtra("com.melsatec.radio.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra("com.melsatec.radio.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    } else
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the playlist file, passing maxAgeMilliseconds as the
     * MAX_AGE_MILLISECS extra. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
     * the second one makes the receiver call expandPlaylist. onCreate passes one day, or 0 while
     * track info is being restored.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
    	Intent loadPlaylistIntent = new Intent("com.melsatec.radio.Radio115578.PlaylistManager.action.LOAD", null, this, Radio115578_PlaylistManager.class);
    	loadPlaylistIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
    	loadPlaylistIntent.putExtra("com.melsatec.radio.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
    	startService(loadPlaylistIntent);
    }

    /**
     * Shows the activity's playlist in the list, creating the PlaylistAdapter the first time and
     * swapping its playlist afterwards. It then restores the scroll position that savePreferences
     * stored, and may start track 0 when pendingScroll is set. A null listView returns before
     * anything changes.
     */
    private void refreshList(ListView listView) {
    	if(listView == null)
    		return;
    	if(this.getListAdapter() == null)
    	{
    		this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio115578));
    	} else
    	{
	    	PlaylistAdapter listAdapter = (PlaylistAdapter) this.getListAdapter();
	    	if(listAdapter != null)
	    		listAdapter.setPlaylist(playlist);
    	}
    	// Get the list position information from SharedPreferences.
      	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
       	// listIndex and listTop come from savePreferences; when nothing was stored, the defaults
       	// of 0 put the list at the top.
       	if(prefs != null)
    	{
        	int listIndex = prefs.getInt("listIndex", 0);
    		int listTop = prefs.getInt("listTop", 0);
    		ListView prefsListView = getListView();
    		prefsListView.setSelectionFromTop(listIndex, listTop);
    	}
    	// pendingScroll is cleared only when both playlists exist and the service is bound;
    	// otherwise it stays set for a later call.
    	if((pendingScroll == true) && (playlist != null) && (audioService != null))
    	{
    		boolean samePlaylist = playlist.matches(audioService.getPlaylist());
    		// && binds tighter than ||, so a stopped service always starts track 0, while a paused
    		// one starts it only when it holds a different playlist.
    		if(audioService.isStopped() || audioService.isPaused() && !samePlaylist)
    			playTrack(0);
	    	pendingScroll = false;
    	}
    }

    /**
     * Package-level entry point used by the playlist receiver.
     */
    static void refreshListFor(Radio115578 activity, ListView listView) {
        activity.refreshList(listView);
    }

    /**
     * Sets the mode on both the activity's and the service's playlist, so it holds whichever one
     * is playing. It then stores the mode's name under PLAYLIST_MODE and toasts result when result
     * is non-empty.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String result) {
        if(playlist != null)
        	playlist.setPlaylistMode(playlistMode);
    	Playlist audioServicePlaylist = null;
    	if(audioService != null)
    		audioServicePlaylist = audioService.getPlaylist();
        if(audioServicePlaylist != null)
        	audioServicePlaylist.setPlaylistMode(playlistMode);
        // These settings live in the shared "com.melsatec.radio.AudioActivity" file, not in this
        // activity's getPreferences file. Because enum names are stored, renaming a PlaylistMode
        // or RepeatMode constant changes the stored value.
        SharedPreferences settings = getSharedPreferences("com.melsatec.radio.AudioActivity", MODE_PRIVATE);
        if(settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        // A null or empty result changes the mode without any toast, as the options menu uses it.
        if((result != null) && (result.length() > 0))
            showMessage(result);
    }

    /**
     * Follows the same steps as setPlaylistMode, except that the service gets the mode through its
     * own setRepeatMode call. The name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String result) {
    	if(audioService != null)
    		audioService.setRepeatMode(repeatMode);
        if(playlist != null)
        	playlist.setRepeatMode(repeatMode);
        SharedPreferences settings = getSharedPreferences("com.melsatec.radio.AudioActivity", MODE_PRIVATE);
        if(settings != null)
        {                                   
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if((result != null) && (result.length() > 0))
            showMessage(result);
    }

    /**
     * Does nothing for a null or empty message.
     */
    private void showMessage(String message) {
        if((message != null) && (message.length() > 0))
        {
            if(toast == null)
            {
                // The toast is created once with empty text and reused for every later message.
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when isPlaying is true and this screen's playlist is the one
     * in the service; in every other case it shows play. Example: when another playlist is
     * playing, the buttons here still show play. The buttons are looked up lazily, and when both
     * exist exactly one is visible.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
    	if((isPlaying == true) && (isPlayingPlaylist() == true))
    		isPlaying = true;
    	else
    		isPlaying = false;
        if(playButton == null)
        	playButton = (ImageButton) findViewById(R.id.play);
        if(playButton != null)
        {
        	if(isPlaying == true)
                playButton.setVisibility(View.GONE);
        	else
                playButton.setVisibility(View.VISIBLE);
        }
        if(pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if(pauseButton != null)
        {
        	if(isPlaying == true)
        		pauseButton.setVisibility(View.VISIBLE);
        	else
        		pauseButton.setVisibility(View.GONE);
        }
    }

    static boolean isSeekEnabled() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for that URI.
     */
    static boolean isCached(Radio115578 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Makes the index current in the activity's playlist, hands that playlist to the service with
     * autoplay off, and starts the service's play action for the index. When the service is not
     * connected yet, the same intent is used to bind it; otherwise the time and buttons refresh at
     * once.
     */
    private void playTrack(int selectedTrackIndex) {
    	if(playlist != null)
    	{
    		playlist.setCurrentIndex(selectedTrackIndex);
    	}
    	
        AudioItem item = (AudioItem)getListAdapter().getItem(selectedTrackIndex);
        // A null item or an unbound service skips the play request, although the current index
        // above has already changed.
        if((item != null) && (audioService != null))
        {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoPlay(false);
	    	// The action and the target class both come from the bound service, so the request
	    	// goes to whatever service class is connected.
	    	Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    	audioIntent.putExtra("com.melsatec.radio.extra.TRACK_INDEX", selectedTrackIndex);
	    	startService(audioIntent);

            // Cleared so that the next updateProgress looks the title view up again and rewrites
            // the title with the now-playing text.
            this.trackTitleView = null;
            // When not yet connected, bind with the same intent.
            // Otherwise refresh the time and buttons now.
            if(serviceConnected == false)
            {
            	serviceBinding = true;
                bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else
            {
                updateProgress();
            }
        }
    }

    // Hands the given playlist to the audio service, keeping the service's current track selected in it.
    static void syncServicePlaylist(Radio115578 activity, Playlist playlist) {
        // Works only with a bound service and a non-null playlist. When the service holds no
        // playlist, the new one is handed over as it is.
        if(activity.audioService != null && playlist != null)
        {
            Playlist audioServicePlaylist = activity.audioService.getPlaylist();
            if(audioServicePlaylist != null)
            {
                // When isIdentical is true the index transfer is skipped, but the player state is
                // still copied below.
                if(!audioServicePlaylist.isIdentical(activity.playlist))
                {
                    // A playlist that does not match what the service holds is neither changed nor
                    // handed to the service.
                    if(!audioServicePlaylist.matches(playlist))
                        return;
                    int cachedIndex = audioServicePlaylist.getCurrentIndex();
                    // The service's index is kept only if it still points at the item the service
                    // is playing. Otherwise the playing item is searched in the new playlist with
                    // indexOf and then indexOfUri. Example: the service's index is 3 but the
                    // playing item sits at 5 in the new list, which gives 5.
                    if(cachedIndex == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(cachedIndex), activity.audioService.getCurrentItem()))
                    {
                        AudioItem streamItem = activity.audioService.getCurrentItem();
                        if(streamItem != null)
                        {
                            cachedIndex = playlist.indexOf(streamItem);
                            if(cachedIndex == -1)
                                cachedIndex = playlist.indexOfUri(streamItem.getUri());
                        } else
                        {
                            cachedIndex = -1;
                        }
                    }
                    // An index that isValidIndex rejects, such as -1 when the item was not found,
                    // leaves the new playlist's current index as it was.
                    if(playlist.isValidIndex(cachedIndex))
                        playlist.setCurrentIndex(cachedIndex);
                }
                // Copies the service's state so the list can draw the playing row correctly.
                playlist.setPlayerState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(playlist);
            activity.audioService.syncPlaylist();
        }
    }

    /**
     * Package-level wrapper the receivers use for updatePlayPauseButtons.
     */
    static void updateButtons(Radio115578 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    /**
     * Looks the view up lazily; until it exists the text is dropped.
     */
    private void setCurrentTimeText(String formattedTime)
    {
        if(currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if(currentTimeView != null)
            currentTimeView.setText(formattedTime);
    }

    static boolean isTimeShown() {
        return true;
    }

    /**
     * Maps the three RingtoneManager types to their display strings. Any other value throws
     * IllegalArgumentException, so callers must pass TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getRingtoneTypeName(int typeId)
    {
        switch(typeId)
        {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);

        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);

        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        }
        throw new IllegalArgumentException("Invalid type: " + typeId);
    }

    /**
     * statusText changes even when the view is missing. It is saved in onSaveInstanceState, and
     * the audio receiver compares it with no_track.
     */
    private void setTrackTitle(String message)
    {
        statusText = message;
        if(trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(message);
    }

    static boolean isNowPlayingShown() {
        return true;
    }

    /**
     * Clears the pending lookup item and returns null, the value just stored.
     */
    static AudioItem clearGettingTrackInfoItem(Radio115578 activity) {
        activity.gettingTrackInfoItem = null;
        return null;
    }

    static boolean isCacheEnabled() {
        return false;
    }

    /**
     * Resets the saved dialog scroll and returns the new value, 0.
     */
    static int resetTrackInfoScrollY(Radio115578 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Returns OFF for every call, so loaded and expanded playlists start with repeat off.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Drops the reference to the lookup task and returns null, the value just stored.
     */
    static TrackInfoTask clearTrackInfoTask(Radio115578 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * Builds a playlist without track arrays, with the current playlist mode and repeat off, and
     * publishes it as the manager's current playlist. It then sends EXPAND with the four track
     * resource arrays and asks the manager to save afterwards. The refresh indicator stays on
     * until PLAYLIST_EXPANDED or an expansion ERROR hides it. If the builder returns null, a toast
     * is shown and the list is redrawn with the playlist it already had.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.melsatec.radio.Radio115578.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio115578_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setAssetFolder(PLAYLIST_RESOURCE).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClassName(this.getClass().getName()).build();
    	if(playlist != null)
    	{
        	// Set before the request is sent; the receiver later reads the result through
        	// getCurrentPlaylist.
        	Radio115578_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILES_RES_ID", R.array.Radio115578_track_files);
            intent.putExtra("com.melsatec.radio.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio115578_track_titles);
            intent.putExtra("com.melsatec.radio.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio115578_track_descriptions);
            intent.putExtra("com.melsatec.radio.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio115578_track_types);
            intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            intent.putExtra("com.melsatec.radio.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // If the options menu does not exist yet, this only sets progressPending for
            // onCreateOptionsMenu.
            showRefreshProgress();
    	} else
    	{
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(this.getListView());
    	}
    }

    /**
     * Picks the mode from the activity's playlist, then from the bound service, and falls back to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
    	PlaylistMode playlistMode = null;
        if(playlistMode == null)
        {
        	if(playlist != null)
        		playlistMode = playlist.getPlaylistMode();
        	else
            if(audioService != null)
            	playlistMode = audioService.getPlaylistMode();
            else
            	playlistMode = PlaylistMode.SEQUENTIAL;
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel offset so that refreshList can restore the scroll
     * position, plus the playlist's player state name and current index. Example: row 12 scrolled
     * 30 px above the top stores listIndex 12 and listTop -30. These keys go to this activity's
     * getPreferences file.
     */
    private void savePreferences() {
	   	int listIndex = this.getListView().getFirstVisiblePosition();
        View listView = this.getListView().getChildAt(0);
        // An empty list has no child 0, so the offset falls back to 0.
        int listTop = listView == null ? 0 : listView.getTop();
        
        // getPreferences is this activity's private file, separate from the AudioActivity
        // settings.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null)
        {
        	SharedPreferences.Editor editor = prefs.edit();
        	if(editor != null)
        	{
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if(playlist != null)
                    editor.putString("playerState", playlist.getPlayerState().name());
                if(playlist != null)
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                editor.commit();
        	}
        }
    }

    static void showTrackTitle(Radio115578 activity, String message) {
        activity.setTrackTitle(message);
    }

    static void showCurrentTime(Radio115578 activity, String formattedTime) {
        activity.setCurrentTimeText(formattedTime);
    }

    /**
     * True only when the service is bound, the activity has a playlist, and that playlist matches
     * the service's. Playback state is not checked, so a paused or stopped service still counts.
     */
    final boolean isPlayingPlaylist() {
    	Playlist audioServicePlaylist = null;
    	boolean playing = false;
    	if((audioService != null) && (playlist != null))
    	{
    		audioServicePlaylist = audioService.getPlaylist();
    		playing = playlist.matches(audioServicePlaylist);
    	}
    	return playing;
    }

    /**
     * Acts only once the time view exists. Stopping the timer also sets the time label back to
     * VISIBLE.
     */
    static void stopProgressTimer(Radio115578 activity) {
        if(activity.progressTimer != null && activity.currentTimeView != null)
        {
            activity.progressTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony service counts as telephony present. Only PHONE_TYPE_NONE returns
     * false.
     */
    private boolean hasTelephony() {
        boolean present = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
            present = false;
        return present;
    }

    /**
     * Takes its text from the service's current track first: the now-playing text unless it is
     * empty or no_track, followed by the URI when the item shows one. Without a current track it
     * uses describeItem on the activity's current item. The last fallback is listening_to with the
     * theme name. The result is a plain-text SEND intent.
     */
    private Intent createShareIntent() {
        String playbackMessage = "";
        // Give precedence to an actively playing item.
        if(audioService != null && audioService.hasCurrentTrack())
        {
    		String trackName = audioService.getNowPlayingText();
            // The no_track placeholder is never shared as a track name.
            if(trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track)))
                playbackMessage = getString(R.string.listening_to, trackName);
            
            AudioItem audioItem = audioService.getCurrentItem();
            if((audioItem != null) && (audioItem.showsUri()))
            {
                if(playbackMessage.length() > 0)
                    playbackMessage = playbackMessage + " ";
                playbackMessage = playbackMessage + audioItem.getUri();
            }
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1)
        {
            // describeItem gets null when the current index points at no item, which still yields
            // a listening_to text.
            playbackMessage = describeItem(playlist.getCurrentItem());
        }
        // Reached when the service's track had neither usable text nor a shown URI.
        if(playbackMessage.length() == 0)
            playbackMessage = getString(R.string.listening_to, ShareHelper.getThemeName(this, themeId));
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, playbackMessage);
        return shareIntent;
    }

    /**
     * Without the menu item, progressPending defers the indicator until onCreateOptionsMenu finds
     * it.
     */
    private void showRefreshProgress() {
    	if(refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressPending = false;
    	} else
    		progressPending = true;
    }

    /**
     * Looks the seek bar up lazily, then sets it and the time label to zero.
     */
    static void resetProgress(Radio115578 activity) {
        if(activity.seekBar == null)
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        if(activity.seekBar != null)
            activity.seekBar.setProgress(0);
        activity.setCurrentTimeText("0:00");
    }

    /**
     * progressPending is cleared even without a menu item, so a later menu build does not show an
     * indicator nobody waits on.
     */
    final void hideRefreshProgress() {
    	if(refreshMenuItem != null)
    		refreshMenuItem.setActionView(null);
		progressPending = false;
    }

    /**
     * Runs only when this screen's playlist is the one in the service. It writes the formatted
     * position, shows 0:00 for a position of -1 or no current track, reposts progressUpdater one
     * second ahead while playing, and sets the buttons.
     */
    final void updateProgress() {
        if(audioService != null && isPlayingPlaylist() == true)
        {
            if(audioService.hasCurrentTrack())
            {
                // The title is rewritten only after its view reference was cleared, as playTrack
                // and onStop do.
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
            	int currentPosition = audioService.getPosition();
            	if(currentPosition != -1)
            		setCurrentTimeText(TextFormats.formatDuration(currentPosition));
            	else
            		setCurrentTimeText("0:00");

                if(audioService.isPlaying() == true)
                {
                    if(currentTimeView != null)
                    {
                        // Removing before posting keeps one pending update, even when a broadcast
                        // and the runnable both call this in the same second.
                        currentTimeView.removeCallbacks(progressUpdater);
                        currentTimeView.postDelayed(progressUpdater, 1000L);
                    }
                }
            } else
            {
            	setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the activity's playlist as the manager's current one, then sends SAVE for the
     * playlist file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.melsatec.radio.Radio115578.PlaylistManager.action.SAVE", null, this, Radio115578_PlaylistManager.class);
        intent.putExtra("com.melsatec.radio.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
		Radio115578_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the progress timer; the audio and playlist receivers call this for a paused player.
     */
    static void startProgressTimer(Radio115578 activity) {
        if(activity.progressTimer != null)
            activity.progressTimer.start();
    }

    /**
     * Package-level entry point that plays the first track.
     */
    static void playFirstTrack(Radio115578 activity) {
        activity.playTrack(0);
    }

    /**
     * Clears pendingScroll and returns false, the value just stored.
     */
    static boolean clearPendingScroll(Radio115578 activity) {
        activity.pendingScroll = false;
        return false;
    }

    /**
     * Drops the playlist load task reference and returns null, the value just stored.
     */
    static CacheStore clearPlaylistLoadTask(Radio115578 activity) {
        activity.playlistLoadTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * ActivityLifecycleHelper runs before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the player bar. Play, pause and stop need a bound service. Prev and next go to the
     * service only while it holds this playlist. The shuffle and repeat boxes change the modes and
     * show a toast.
     */
    @Override
    public void onClick(View view) {
        if(view != null)
        {
            int viewId = view.getId();
            if(viewId == R.id.play)
            {
                // The activity's playlist is pushed into the service first, so play always starts
                // this screen's playlist at its current index, or at 0 without a playlist.
                if(audioService != null)
                {
                	audioService.setPlaylist(playlist);
                	audioService.syncPlaylist();
                	Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                	audioIntent.putExtra("com.melsatec.radio.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                	audioIntent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);
                	startService(audioIntent);
                }
            } else
            if(viewId == R.id.pause)
            {
                // Pause and stop send the action to the service without touching its playlist.
                if(audioService != null)
                {
                    Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
            } else
            if(viewId == R.id.stop)
            {
                if(audioService != null)
                {
                    Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
            } else
            if(viewId == R.id.prev)
            {
                // While the service holds this playlist, prev goes to it as a service action.
                // Otherwise only the activity's current index moves back and the list is redrawn,
                // without playing anything.
                if(isPlayingPlaylist())
                {
                    Intent audioIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                } else
                if(playlist != null)
                {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if(listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(viewId == R.id.next)
            {
                // Same rule as prev: a service action while this playlist plays, otherwise advance
                // with AdvanceReason.MANUAL on the activity's playlist only.
                if(isPlayingPlaylist())
                {
                    Intent audioIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                } else
                if(playlist != null)
                {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if(listAdapter != null)
                        listAdapter.notifyDataSetChanged();
                    
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(viewId == R.id.indicator_shuffle_box)
            {
                // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL switches
                // to SEQUENTIAL.
                if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else
            if(viewId == R.id.indicator_repeat_box)
            {
            	// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. The current mode comes from
            	// the activity's playlist, or OFF when there is none.
            	RepeatMode repeatMode = (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF);
                switch(repeatMode)
                {
                default:
                    break;

                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    /**
     * The item id holds the list position and the group id holds the action; adding listOffset
     * turns the position into a playlist index. Example: position 2 with listOffset 0 acts on
     * track 2. An item id of -1 and any unknown group go to the superclass, while every handled
     * group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean selectMode = false;
        int selectedPosition = item.getItemId();
        if(selectedPosition != -1)
        {
            selectedPosition += listOffset;
            switch(item.getGroupId())
            {
            default:
                return super.onContextItemSelected(item);

            // Each of groups 1 to 3 checks its enable flag again here; setAsRingtone then makes
            // its own storage, item and telephony checks.
            case 1:
                if(ringtoneEnabled == true)
                    setAsRingtone(selectedPosition, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                if(notificationSoundEnabled == true)
                    setAsRingtone(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                if(alarmSoundEnabled == true)
                    setAsRingtone(selectedPosition, RingtoneManager.TYPE_ALARM);
                break;

            case 4:
                // Shares describeItem's text for the chosen track as a plain-text SEND intent, or
                // shows a toast when the playlist or item is missing.
                if(shareEnabled == true)
                {
                    Intent intent = null;
                	if(playlist != null)
                	{
        	            AudioItem itemToShare = playlist.getItem(selectedPosition);
        	            if(itemToShare != null)
        	            {
        	                String shareString = describeItem(itemToShare);
        	                if(shareString.length() == 0)
        	                    shareString = getString(R.string.listening_to, ShareHelper.getThemeName(this, themeId));
        	                intent = new Intent("android.intent.action.SEND");
        	                intent.setType("text/plain");
        	                intent.putExtra("android.intent.extra.TEXT", shareString);
        	            } else
        	            {
        	                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        	            }
                	} else
                	{
        	            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                	}
                    if(intent != null)
                        startActivity(intent);
                }
                break;

            case 6:
            	if(playlist != null)
            	{
	                AudioItem itemInfo = playlist.getItem(selectedPosition);
	                if(itemInfo != null)
	                {
	                    itemInfo.getSourceType().isLive();
	                    // Stored first because onPrepareDialog reads this field to start the
	                    // lookup when the progress dialog appears.
	                    gettingTrackInfoItem = itemInfo;
	                    showDialog(TRACK_INFO_TASK_DIALOG);
	                }
            	}
	            break;

            // Groups 11 and 12 both download a cacheable, non-live item: 11 asks for autoplay and
            // 12 does not. Without a bound cache service the request goes as a DOWNLOAD intent
            // carrying the same flag.
            case 11:
                if(playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(selectedPosition);
                    if(audioItem != null && audioItem.isCacheable() && audioItem.getSourceType().isLive() == false)
                    {
                        if(audioCacheService != null)
                        {
                            audioCacheService.download(audioItem.getUri(), false, true);
                        } else
                        {
                            Intent intent = new Intent("com.melsatec.radio.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.melsatec.radio.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.melsatec.radio.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;

            case 12:
                if(playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(selectedPosition);
                    if(audioItem != null && audioItem.isCacheable() && audioItem.getSourceType().isLive() == false)
                    {
                        if(audioCacheService != null)
                        {
                            audioCacheService.download(audioItem.getUri(), false, false);
                        } else
                        {
                            Intent intent = new Intent("com.melsatec.radio.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.melsatec.radio.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.melsatec.radio.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
                
            // Cancelling needs a bound cache service; with none bound nothing is sent.
            case 13:
                if(playlist != null && audioCacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(selectedPosition);
                    if(audioItem != null)
                        audioCacheService.cancelDownload(audioItem.getUri());
                }
                break;

            // Groups 14 and 15 both start playback of the chosen track.
            case 14:
                playTrack(selectedPosition);
                break;

            case 15:
                playTrack(selectedPosition);
                break;

            // Groups 16 and 17 pause or stop only when the chosen row is the current track of the
            // playlist the service holds.
            case 16:
                if(audioService != null && playlist != null)
                {
                    Playlist audioServicePlaylist = audioService.getPlaylist();
                    if(playlist.matches(audioServicePlaylist) && playlist.isCurrentIndex(selectedPosition))
                    {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        Intent audioIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(audioIntent);
                    }
                }
                break;

            case 17:
                if(audioService != null && playlist != null)
                {
                    Playlist audioServicePlaylist = audioService.getPlaylist();
                    if(playlist.matches(audioServicePlaylist) && playlist.isCurrentIndex(selectedPosition))
                    {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(audioIntent);
                    }
                }
                break;

            // Rewinds a track. When the row is the service's current track, the service's position
            // is reset, and with a bound cache the stored progress for the row's URI goes to 0.
            // The list redraws only when something changed.
            case 18:
    	    	if((audioService != null) && (playlist != null))
    	        {
                    boolean update = false;
                    Playlist audioServicePlaylist = audioService.getPlaylist();
                    if(playlist.matches(audioServicePlaylist) && playlist.isCurrentIndex(selectedPosition))
                    {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if(audioCacheService != null)
                            audioCacheService.setProgress(playlist.getUri(selectedPosition), 0);
                        update = true;
                    } else
                    {
                        if(audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getUri(selectedPosition), 0);
                            update = true;
                        }
                    }
                    if(update == true)
                    {
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if(listAdapter != null)
                            listAdapter.notifyDataSetChanged();
                    }
                }
                break;

            // Deletes the cached file directly, or through a DELETE intent when the cache service
            // is not bound.
            case 19:
                if(playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(selectedPosition);
                    if(audioItem != null)
                    {
                        if(audioCacheService != null)
                        {
                            audioCacheService.deleteCache(audioItem.getUri());
                        } else
                        {
                            Intent intent = new Intent("com.melsatec.radio.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.melsatec.radio.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            }
            selectMode = true;
        } else
        {
            selectMode = super.onContextItemSelected(item);
        }
        return selectMode;
    }

    /**
     * Inflates the player bar, wires the buttons, applies the theme and restores the track info
     * state. It then gets a playlist in one of three ways. If the manager is already loading, it
     * waits for the broadcast. An expandable playlist is loaded from the saved file. Any other
     * playlist is built from the resource arrays and shown at once.
     */
    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        setContentView(R.layout.audio_list);

    	// The player charm bar with player buttons.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if(stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // The inflated root keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View charmBar = stub.inflate();
            if(charmBar == null)
                stub.setVisibility(View.GONE);
            else
            {
                TextView trackTitle = (TextView) charmBar.findViewById(R.id.track_title); 
                if(trackTitle != null)
                {
                    // A colour string that cannot be parsed leaves the default text colour.
                    try
                    {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException illegalargumentexception) { }
                }
            }
        }

        if(playButton == null)
        	playButton = (ImageButton) findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        if(stopButton == null)
        	stopButton = (ImageButton) findViewById(R.id.stop);
        if(stopButton != null)
            stopButton.setOnClickListener(this);

        // -1 means no theme has been chosen yet.
        if(themeId == -1)
            themeId = ShareHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            ShareHelper.setupActionBar(actionBar, false, themeResolver.resolveTheme(this, "classic"));
            ShareHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = this.getListView();
        // A long press on a row opens the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        // The bitmap is released again in onDestroy.
        if(backgroundImage != null)
            BitmapLoader.loadScaledBitmap(backgroundImage, this.getResources(), R.drawable.radio115578_background_image);
        View frostingView = findViewById(R.id.background_frosting);
        if(frostingView != null)
            frostingView.setBackgroundColor(0x7f333333);

        // Set when a track info dialog or request has to be restored.
    	boolean trackInfoPending = false;
        if(savedState != null)
        {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
        	gettingTrackInfoItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            // A saved lookup item or an open info dialog marks track info as pending, which
            // changes the max age passed to loadPlaylist below.
            trackInfoPending = gettingTrackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            statusText = savedState.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            progressPending = savedState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }

        pendingScroll = false;
        // When a load is already running, its result comes through the playlist receiver, so only
        // the flags and the refresh indicator are set here.
        if(Radio115578_PlaylistManager.isLoading(this) == false)
        {
        	// An expandable playlist is loaded from the saved file; if the load fails,
        	// PLAYLIST_NOT_LOADED leads to an expansion from the resource arrays.
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio115578_track_types, R.array.Radio115578_track_files);
        	if(playlistExpandable == true)
        	{
            	needRefreshAction = true;
            	// One day normally, and 0 while the info dialog or a lookup is being restored.
            	loadPlaylist(!showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0L);
        	} else
        	{
                // Otherwise the playlist is built straight from the four resource arrays and shown
                // without a manager round trip.
                playlist = new PlaylistBuilder(this).setAssetFolder(PLAYLIST_RESOURCE)
                		.setTrackArrays(this, R.array.Radio115578_track_files, R.array.Radio115578_track_titles, R.array.Radio115578_track_descriptions, R.array.Radio115578_track_types)
                		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
                		.setPlaylistMode(this.getPlaylistMode())
                		.setRepeatMode(RepeatMode.OFF)
                		.setOwnerClassName(this.getClass().getName())
                		.build();
                refreshList(listView);
           	}
        } else
        {
        	// If we have a state, then we can depend on our stored playlistExpandable flag. If it's the first time, get an up to date playlist status.
        	if(savedState == null)
            {
        		// Without saved state the flag is computed fresh; with saved state the flag
        		// restored above is kept.
        		playlistExpandable = Playlist.isExpandable(this, R.array.Radio115578_track_types, R.array.Radio115578_track_files);
        		needRefreshAction = playlistExpandable;
            }
        	if(Radio115578_PlaylistManager.isExpanding(this) == true)
        		showRefreshProgress();
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        ActivityBootstrap.init(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Adds entries only for a valid playlist index. Each entry's item id is the raw list position,
     * and onContextItemSelected adds listOffset back, so the offset must be the same at both
     * times. Track info appears only when the item exists; the ringtone entry also needs
     * telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int trackIndex = contextMenuInfo.position + listOffset;
        if(playlist != null && playlist.isValidIndex(trackIndex) == true)
        {
        	AudioItem audioItem = playlist.getItem(trackIndex);
            if(audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneEnabled == true && hasTelephony() == true)
                menu.add(1, contextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            if(notificationSoundEnabled == true)
                menu.add(2, contextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            if(alarmSoundEnabled == true)
                menu.add(3, contextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if(shareEnabled == true)
                menu.add(4, contextMenuInfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Each dialog is created once. The info view is kept in trackInfoView so that onPrepareDialog
     * can fill it and onSaveInstanceState can read its scroll.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        ProgressDialog progressDialog;
        switch(dialogId)
        {
        default:
        	dialog = super.onCreateDialog(dialogId);
            break;

        case ABOUT_DIALOG:
        	dialog = DialogFactory.createAboutDialog(this);
            break;

        case TRACK_INFO_DIALOG:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title)
            		.setView(trackInfoView)
            		.setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
            		.setOnCancelListener(new DialogCancelListener2(this))
            		.create();
        	break;

        // The progress dialog only shows a message; the lookup itself starts in onPrepareDialog,
        // and TaskCancelListener handles a cancel.
        case TRACK_INFO_TASK_DIALOG:
            progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new TaskCancelListener(this));
            break;
        }
        return dialog;
    }

    /**
     * The share item is removed unless shareProviderEnabled is set; when it is kept, its provider
     * gets a share intent built at menu creation time. refreshMenuItem is kept only when
     * needRefreshAction is set, and an indicator requested earlier is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu options)
    {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, options);
        if(shareProviderEnabled)
        {
            MenuItem shareItem = options.findItem(R.id.share);
            if(shareItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if(shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else
        {
            options.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, options);
        if(needRefreshAction == true)
        {
            refreshMenuItem = options.findItem(R.id.refresh);
            if(progressPending == true)
                showRefreshProgress();
        } else
        {
        	refreshMenuItem = null;
            options.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(options);
    }
    
    /**
     * Cancels a running info lookup with cancel(true), drops the service reference and releases
     * the background drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioServiceRef = this.audioService;
    	if(this.trackInfoTask != null)
    	{
    		this.trackInfoTask.cancel(true);
    		this.trackInfoTask = null;
    	}
        this.gettingTrackInfoItem = null;
        this.audioService = null;
        if(backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

	/**
	 * A tap plays the tapped track. listOffset turns the list position into a playlist index, and
	 * a negative result is ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int listPosition, long rowId) {
        int selectedTrackIndex = listOffset + listPosition;
        if(selectedTrackIndex >= 0)
        	playTrack(selectedTrackIndex);
		super.onListItemClick(listView, view, listPosition, rowId);
	}

    /**
     * Handled items return true. The shuffle items switch mode but return false, so they also
     * reach ShareHelper.handleMenuItem and the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean actionPerformed = false;
        switch(menuItem.getItemId())
        {
        default:
            break;

            case R.id.stop:
                if(audioService != null)
                {
                    Intent audioIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(audioIntent);
                }
                actionPerformed = true;
                break;
            // The scroll position is saved first, because the expanded playlist is shown again
            // through refreshList, which restores it.
            case R.id.refresh:
            	savePreferences();
            	expandPlaylist();
                actionPerformed = true;
                break;
            
            case R.id.share:
                startActivity(createShareIntent());
                actionPerformed = true;
                break;
                
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            	break;

            // The repeat items act only when a playlist exists; without one they fall through to
            // ShareHelper and the superclass.
            case R.id.repeat_mode_off:
            	if(playlist != null)
            	{
                    setRepeatMode(RepeatMode.OFF, null);
                    actionPerformed = true;
            	}
            	break;

            case R.id.repeat_mode_single:
            	if(playlist != null)
            	{
            		setRepeatMode(RepeatMode.ONE_TRACK, null);
            		actionPerformed = true;
            	}
            	break;

            case R.id.repeat_mode_all:
            	if(playlist != null)
            	{
            		setRepeatMode(RepeatMode.ALL_TRACKS, null);
            		actionPerformed = true;
            	}
            	break;
            	
            // Scrolls to the service's current index minus listOffset while this screen's playlist
            // is playing. Without a playlist, with another playlist playing, or with an index
            // before the offset, the no_current_track toast is shown.
            case R.id.goto_current_track:
            	if(playlist != null)
            	{
		            AudioService as = this.audioService;
		            if(isPlayingPlaylist() && as.getPlaylist().getCurrentIndex() >= listOffset)
		            {
		            	getListView().setSelection(as.getPlaylist().getCurrentIndex() - listOffset);
		            	actionPerformed = true;
		            	break;
		            }
            	}
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                actionPerformed = true;
            	break;
        }
        return actionPerformed || ShareHelper.handleMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves the scroll position and player state on every pause so that refreshList can restore
     * them.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePreferences();
        retainingConfig = false;
    }

    /**
     * For the info dialog, fills the title, or track_has_no_title, and shows artist, album, year,
     * stream and description each with its heading and divider only when the value is non-empty.
     * For the progress dialog, starts the lookup that fits the item: LiveInfoTask for live
     * sources, AssetInfoTask on an opened asset, and RemoteInfoTask for other URIs.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if(id == TRACK_INFO_DIALOG)
        {
        	// With showingTrackInfo false the dialog keeps whatever it showed before.
        	if((showingTrackInfo == true) && (trackInfoView != null))
        	{
	            TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
	            if(titleView != null)
	            {
	                if((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
	                    titleView.setText(trackInfoTitle);
	                else
	                    titleView.setText(getString(R.string.track_has_no_title));
	            }
	            View titleLabel = trackInfoView.findViewById(R.id.artist_heading);
	            View titleLine = trackInfoView.findViewById(R.id.artist_line);
	            titleView = (TextView) trackInfoView.findViewById(R.id.artist_text);
	            if((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
	            {
	                if(titleLabel !=  null)
	                	titleLabel.setVisibility(View.VISIBLE);
	                if(titleLine != null)
	                	titleLine.setVisibility(View.VISIBLE);
	                if(titleView != null)
	                {
	                    titleView.setText(trackInfoArtist);
	                    titleView.setVisibility(View.VISIBLE);
	                }
	            } else
	            {
	                if(titleLabel != null)
	                	titleLabel.setVisibility(View.GONE);
	                if(titleLine != null)
	                	titleLine.setVisibility(View.GONE);
	                if(titleView != null)
	                	titleView.setVisibility(View.GONE);
	            }
	            View albumLabel = trackInfoView.findViewById(R.id.album_heading);
	            View albumLine = trackInfoView.findViewById(R.id.album_line);
	            titleView = (TextView) trackInfoView.findViewById(R.id.album_text);
	            if((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
	            {
	                if(albumLabel != null)
	                	albumLabel.setVisibility(View.VISIBLE);
	                if(albumLine != null)
	                	albumLine.setVisibility(View.VISIBLE);
	                if(titleView != null)
	                {
	                    titleView.setText(trackInfoAlbum);
	                    titleView.setVisibility(View.VISIBLE);
	                }
	            } else
	            {
	                if(albumLabel != null)
	                	albumLabel.setVisibility(View.GONE);
	                if(albumLine != null)
	                	albumLine.setVisibility(View.GONE);
	                if(titleView != null)
	                	titleView.setVisibility(View.GONE);
	            }
	            View yearLabel = trackInfoView.findViewById(R.id.year_heading);
	            View yearLine = trackInfoView.findViewById(R.id.year_line);
	            titleView = (TextView) trackInfoView.findViewById(R.id.year_text);
	            if((trackInfoYear != null) && (trackInfoYear.length() > 0))
	            {
	                if(yearLabel != null)
	                	yearLabel.setVisibility(View.VISIBLE);
	                if(yearLine != null)
	                	yearLine.setVisibility(View.VISIBLE);
	                if(titleView != null)
	                {
	                    titleView.setText(trackInfoYear);
	                    titleView.setVisibility(View.VISIBLE);
	                }
	            } else
	            {
	                if(yearLabel != null)
	                	yearLabel.setVisibility(View.GONE);
	                if(yearLine != null)
	                	yearLine.setVisibility(View.GONE);
	                if(titleView != null)
	                	titleView.setVisibility(View.GONE);
	            }
	            View streamLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
	            View streamLine = trackInfoView.findViewById(R.id.shoutcast_line);
	            titleView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	            if((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
	            {
	                if(streamLabel != null)
	                	streamLabel.setVisibility(View.VISIBLE);
	                if(streamLine != null)
	                	streamLine.setVisibility(View.VISIBLE);
	                if(titleView != null)
	                {
	                    titleView.setText(trackInfoShoutcast);
	                    titleView.setVisibility(View.VISIBLE);
	                }
	            } else
	            {
	                if(streamLabel != null)
	                	streamLabel.setVisibility(View.GONE);
	                if(streamLine != null)
	                	streamLine.setVisibility(View.GONE);
	                if(titleView != null)
	                	titleView.setVisibility(View.GONE);
	            }
	            View descriptionLabel = trackInfoView.findViewById(R.id.description_heading);
	            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	            titleView = (TextView) trackInfoView.findViewById(R.id.description_text);
	            if((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
	            {
	                if(descriptionLabel != null)
	                	descriptionLabel.setVisibility(View.VISIBLE);
	                if(descriptionLine != null)
	                	descriptionLine.setVisibility(View.VISIBLE);
	                if(titleView != null)
	                {
	                    titleView.setText(trackInfoDescription);
	                    titleView.setVisibility(View.VISIBLE);
	                    // Restoring the saved scroll is posted to the scroll view and handled by
	                    // ScrollRunnable2.
	                    ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
	                    if(scrollView != null)
	                        scrollView.post(new ScrollRunnable2(this, scrollView));
	                }
	            } else
	            {
	                if(descriptionLabel != null)
	                	descriptionLabel.setVisibility(View.GONE);
	                if(descriptionLine != null)
	                	descriptionLine.setVisibility(View.GONE);
	                if(titleView != null)
	                	titleView.setVisibility(View.GONE);
	            }
        	}
        } else
        {
        	if(id == TRACK_INFO_TASK_DIALOG)
        	{
        		// Runs each time the progress dialog is shown, so each showing starts a new
        		// lookup.
        		AudioItem item = gettingTrackInfoItem;
        		if(item != null)
        		{
        			if(item.getSourceType().isLive() == true)
        			{
        				gettingTrackInfoItem = item;
        				StationMetadataListener stationInfoListener = new StationMetadataListener(this, item);
        				LiveInfoTask liveInfoTask = new LiveInfoTask(stationInfoListener);
                        // The task is kept in trackInfoTask so that onDestroy can cancel it;
                        // results reach the activity through StationMetadataListener.
                        trackInfoTask = liveInfoTask;
                        liveInfoTask.execute(new String[] {item.getUri()});
        			} else
        			{
	        			gettingTrackInfoItem = item;
	        			TrackInfoListener2 trackInfoListener = new TrackInfoListener2(this, item);
                        if(item.isAsset() == true)
                        {
                			AssetInfoTask prepareTask = new AssetInfoTask(trackInfoListener);
                            trackInfoTask = prepareTask;
                            try
                            {
                                String resource = item.getUri();
                                // Asset paths are relative to the playlist's audio folder when one
                                // is set. Example: folder "audio" and URI "a.mp3" open
                                // "audio/a.mp3". While the playlist still loads there is no
                                // folder, and the open fails to the fallback.
                                String audioFolder = playlist != null ? playlist.getFolder() : null;
                            	if((audioFolder != null) && (audioFolder.equals("") == false))
                            		resource = audioFolder + "/" + resource;
                                // openFd is evaluated before execute, so a missing asset throws
                                // here and skips the task.
                                prepareTask.execute(new AssetFileDescriptor[] {
                                    getAssets().openFd(resource)
                                });
                            }
                            catch(IOException exception)
                            {
                                // A failed open clears the lookup state and posts
                                // TrackInfoFallbackRunnable2 with the item to the main thread.
                                exception.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackInfoItem = null;
                                if(uiHandler != null)
                                    uiHandler.post(new TrackInfoFallbackRunnable2(this, item));
                            }
                        } else
                        {
                			// Any item that is not live and not an asset is looked up by its URI.
                			RemoteInfoTask prepareTask = new RemoteInfoTask(trackInfoListener);
                            trackInfoTask = prepareTask;
                            prepareTask.execute(new String[] {item.getUri()});
                        }
        			}
        		} else
        		{
                    // With no item to look up, UnableToastRunnable is posted instead.
                    if(uiHandler != null)
                        uiHandler.post(new UnableToastRunnable(this));
        		}
        	}
        }
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * For a manager-backed playlist, fetches it again after the screen returns: an EXPANDED status
     * expands again and a SAVED status reloads with a one-day max age. Other statuses do nothing
     * here.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if(playlistExpandable == true)
        {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Radio115578_PlaylistManager.getStatus(this);
            if(playlistStatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if(playlistStatus == PlaylistStatus.SAVED)
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
        }
    }

    /**
     * Only keeps the list state; onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);
        listState = savedState.getParcelable("listState");
    }

    /**
     * The list state is applied once and then cleared, so later resumes do not jump back to it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Marks that a configuration change is retaining the instance; onPause clears the mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the lookup item, the info dialog contents with the scroll of an open
     * dialog, the refresh flags and the title text; onCreate and onRestoreInstanceState read them
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState)
    {
        super.onSaveInstanceState(savedState);
        // Also kept in the field, so an onResume without recreation applies the same state.
        listState = getListView().onSaveInstanceState();
        savedState.putParcelable("listState", listState);
        // Written only while a lookup is running, so its absence in onCreate means no lookup was
        // running.
        if(gettingTrackInfoItem != null)
        	savedState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	if((showingTrackInfo == true) && (trackInfoView != null))
        {
          	View scrollView = trackInfoView.findViewById(R.id.scrollview);
          	if(scrollView != null)
          	{
          		trackInfoScrollY = scrollView.getScrollY();
          		savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
          	}
        }
        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless a bind is live or pending, registers each of the three
     * receivers that is not yet registered, and refreshes the time and buttons. onStop undoes
     * every one of these registrations.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ShareHelper.refreshActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlaybackSource(this);
        // serviceBinding is set before bindService so that a playTrack before the connection
        // callback does not bind again.
        if(!serviceConnected && !serviceBinding)
        {
            serviceBinding = true;
            Intent audioIntent = new Intent("com.melsatec.radio.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if(audioServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.melsatec.radio.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.melsatec.radio.broadcast.POSITION_CHANGED"); 
            intentFilter.addAction("com.melsatec.radio.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.melsatec.radio.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
	        audioServiceReceiver = new Radio115578$AudioServiceReceiver(this);
	        if(audioServiceReceiver != null)
	            registerReceiver(audioServiceReceiver, intentFilter);
        }
        if(ringtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.melsatec.radio.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.melsatec.radio.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
	        ringtoneReceiver = new Radio115578$SetRingtoneReceiver(this);
	        if(ringtoneReceiver != null)
	            registerReceiver(ringtoneReceiver, intentFilter);
        }
        if(playlistManagerReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.melsatec.radio.Radio115578.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.melsatec.radio.Radio115578.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); 
            intentFilter.addAction("com.melsatec.radio.Radio115578.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.melsatec.radio.Radio115578.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.melsatec.radio.Radio115578.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
	        playlistManagerReceiver = new Radio115578$PlaylistManagerReceiver(this);
	        if(playlistManagerReceiver != null)
	            registerReceiver(playlistManagerReceiver, intentFilter);
        }
        // Does nothing while the service is not bound or holds another playlist.
        updateProgress();
    }

    /**
     * Undoes onStart. It stops the position updates and saves a manager-backed playlist unless a
     * save is already running. It also cancels the pending task, unbinds, unregisters the
     * receivers and clears cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The position updates stop with the screen; onStart starts them again.
        if(currentTimeView != null)
            currentTimeView.removeCallbacks(progressUpdater);
        if((playlistExpandable == true) && (Radio115578_PlaylistManager.isSaving(this) == false))
        	savePlaylist();
        if(pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        // A bind that is still pending is released here as well, and both flags are reset so
        // onStart binds again.
        if(serviceConnected == true || serviceBinding == true)
        {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // These views are found again by the lazy lookups in setTrackTitle and resetProgress.
        trackTitleView = null;
        seekBar = null;
        // Also clears progressPending, so an indicator requested before the stop is not shown
        // after a return.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService as = this.audioService;
    }
}
