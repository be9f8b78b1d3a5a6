package com.melsatec.radio;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the bound screen's playlist. Commands come as intents (play with TRACK_INDEX, pause, stop,
 * next, previous); the state (Stopped, Preparing, Playing, Paused), the position, the now-playing
 * text, track changes and errors go out as broadcasts. A live stream's station is checked on its
 * server first and its title read from the stream; a remote file is played from the audio cache
 * when it is there; the playback position of cacheable items is kept in the cache.
 */
public class AudioService extends Service implements AudioFocusCallback, MediaControl, MetadataListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Times are in milliseconds. Mobile connections get longer waits and fewer retries than Wi-Fi.
	 */
	static final long PLAY_DELAY_WIFI = 100L;
	static final long PLAY_DELAY_MOBILE = 500L;
	static final long RETRY_DELAY_WIFI = 10000L;
	static final long RETRY_DELAY_MOBILE = 15000L;
	static final long FAILED_RETRY_DELAY_WIFI = 15000L;
	static final long FAILED_RETRY_DELAY_MOBILE = 30000L;
	static final int MAX_RETRIES_WIFI = 3;
	static final int MAX_RETRIES_MOBILE = 2;

	private static final String ACTION = "com.melsatec.radio.audio.action.";
	private static final String BROADCAST = "com.melsatec.radio.broadcast.";
	/** How often the position is broadcast while playing, and how often a stream's title is read again. */
	private static final long POSITION_INTERVAL = 1000L;
	/**
	 * update reads a live stream's title again once 30 000 ms have passed since lastTitleRead.
	 */
	private static final long TITLE_INTERVAL = 30000L;

	AudioCacheService cacheService;
	boolean cacheServiceBound;
	/** The item being played; its URI may be a resolved stream URL. */
	AudioItem currentItem;
	/** The playlist's item as it was when playback started. */
	AudioItem source;
	/**
	 * Reset to 0 for each new track. onRetryFinished compares it with the connection's limit.
	 */
	int retryCount;
	/**
	 * Once set, play returns without creating a player, so late delayed calls do nothing.
	 */
	boolean destroyed;
	final Handler handler = new Handler();
	/**
	 * Plays currentItem as it is when the runnable runs, not when it was posted.
	 */
	final Runnable playbackRunnable = new Runnable() {
		@Override
		public void run() {
			play(currentItem.getPlayUri());
		}
	};
	AudioFocusHelper focusHelper;
	PlayerState state = PlayerState.Stopped;

	private final AudioCacheServiceConnection cacheConnection = new AudioCacheServiceConnection(this);
	private final Runnable updateRunnable = new ServiceUpdateRunnable(this);
	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A download starts playing only while autoPlay is on, only when it is marked
			// AUTOPLAY, and only when its URI is in the current playlist.
			if (autoPlay && intent.getBooleanExtra("com.melsatec.radio.extra.AUTOPLAY", false) && playlist != null) {
				int index = playlist.indexOfUri(intent.getStringExtra("com.melsatec.radio.extra.FROM_URI"));
				if (index != -1) {
					playTrack(index);
				}
			}
		}
	};
	private AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
	private Playlist playlist;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerType playerType = PlayerType.STREAM;
	private boolean autoPlay = true;
	private MediaPlayer player;
	private String playingPath;
	private String nowPlayingText = "";
	private LiveInfoTask metadataRequest;
	private RemoteInfoTask enqueueRequest;
	private StreamMetadataTask titleRequest;
	private long lastTitleRead;
	private Runnable pendingPlay;
	private Runnable pendingRetry;

	@Override
	public void onCreate() {
		super.onCreate();
		focusHelper = new AudioFocusHelper(this, this);
		// BIND_AUTO_CREATE creates the cache service if needed. cacheService stays null until the
		// connection reports, and the cache helpers check for that.
		bindService(new Intent("com.melsatec.radio.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection,
				BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter("com.melsatec.radio.AudioCache.broadcast.DOWNLOADED");
		filter.addAction("com.melsatec.radio.AudioCache.broadcast.ALREADY_IN_CACHE");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Both broadcasts lead to the same auto-play check.
		registerReceiver(downloadReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// Set first, so callbacks still queued cannot start a new player.
		destroyed = true;
		releasePlayer();
		cancelRequests();
		unregisterReceiver(downloadReceiver);
		unbindService(cacheConnection);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new WeakLocalBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		// The action names are never null, so a null intent or action matches nothing and is
		// ignored.
		if (getPlayAction().equals(action)) {
			if (playlist != null && playlist.size() > 0) {
				int index = intent.getIntExtra("com.melsatec.radio.extra.TRACK_INDEX", -1);
				if (!playlist.isValidIndex(index)) {
					// A missing or out-of-range index falls back to the current track, or to 0
					// when that is invalid too.
					index = playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0;
				}
				// Playing the same track while it is paused resumes at its position instead of
				// starting over.
				if (state == PlayerState.Paused && index == playlist.getCurrentIndex() && player != null) {
					resume();
				} else {
					playTrack(index);
				}
			}
		} else if (getPauseAction().equals(action)) {
			pause();
		} else if (getStopAction().equals(action)) {
			stop();
		} else if (getNextAction().equals(action)) {
			if (playlist != null && playlist.advance(AdvanceReason.MANUAL)) {
				playTrack(playlist.getCurrentIndex());
			}
		} else if (getPreviousAction().equals(action)) {
			if (playlist != null && playlist.previous()) {
				playTrack(playlist.getCurrentIndex());
			}
		}
		// If the process is killed, the service is not restarted to replay a command.
		return START_NOT_STICKY;
	}

	String getPlayAction() {
		return ACTION + "PLAY";
	}

	String getPauseAction() {
		return ACTION + "PAUSE";
	}

	String getStopAction() {
		return ACTION + "STOP";
	}

	String getNextAction() {
		return ACTION + "NEXT";
	}

	String getPreviousAction() {
		return ACTION + "PREVIOUS";
	}

	Playlist getPlaylist() {
		return playlist;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Brings the playlist in line with the service: its repeat mode and the state its rows show. */
	void syncPlaylist() {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
			playlist.setPlayerState(state);
		}
	}

	/** Whether the service starts a finished download marked AUTOPLAY by itself. */
	void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/** Puts the current track back to its start. */
	void resetPosition() {
		// Seeking is done only while a player is prepared.
		if (player != null && (state == PlayerState.Playing || state == PlayerState.Paused)) {
			player.seekTo(0);
			broadcastPosition();
		}
	}

	void setPlayerType(PlayerType playerType) {
		this.playerType = playerType;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	PlayerState getState() {
		return state;
	}

	/** The position in milliseconds, or -1 when nothing is prepared. */
	int getPosition() {
		return player != null && (state == PlayerState.Playing || state == PlayerState.Paused) ? player.getCurrentPosition() : -1;
	}

	String getNowPlayingText() {
		return nowPlayingText;
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	@Override
	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	boolean isPaused() {
		return state == PlayerState.Paused;
	}

	boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/** Whether there is a track that is being played, prepared or paused. */
	boolean hasCurrentTrack() {
		return currentItem != null && state != PlayerState.Stopped;
	}

	/** Whether the current track comes from the network rather than from the app or the cache. */
	boolean isStreaming() {
		// Cached copies and assets are played from local paths, so only a path starting with
		// "http" counts as streaming.
		return currentItem != null && !currentItem.isAsset() && playingPath != null && playingPath.startsWith("http");
	}

	/** Starts the playlist's track at the index: a station is checked first, a remote file looked up. */
	void playTrack(int index) {
		// The old requests and player go first, so their late callbacks cannot act on the new
		// track.
		cancelRequests();
		releasePlayer();
		playlist.setCurrentIndex(index);
		source = playlist.getItem(index);
		// currentItem starts as the playlist entry, while source keeps the entry for progress
		// saving.
		currentItem = source;
		retryCount = 0;
		updateStatus(source.getTitle());
		broadcastItemChanged();
		setState(PlayerState.Preparing);
		if (source.getSourceType().isLive()) {
			// A station ending in ".pls" reports through PlaybackResultListener, and any other
			// station through StreamErrorListener.
			OnMetadataLoadedListener check = source.getUri().toLowerCase().endsWith(".pls")
					? new PlaybackResultListener(this) : new StreamErrorListener(this);
			metadataRequest = new LiveInfoTask(check);
			metadataRequest.execute(source.getUri());
		} else if (source.isCacheable() && !isCachedFile(source.getUri())) {
			// A remote file that is not yet cached is looked up first, and onEnqueueFinished then
			// plays it.
			enqueueRequest = new RemoteInfoTask(new EnqueueResultListener(this));
			enqueueRequest.execute(source.getUri());
		} else {
			play(currentItem.getPlayUri());
		}
	}

	/** Prepares the player for a URI: an asset of the playlist's folder, a cached copy, or the URI. */
	void play(String uri) {
		releasePlayer();
		// A delayed play can arrive after onDestroy or with no current item.
		if (destroyed || currentItem == null) {
			return;
		}
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (currentItem.isAsset()) {
				String folder = playlist.getFolder();
				// Asset paths are relative to the playlist's folder, and an empty folder means the
				// asset root. Example: folder "songs" and uri "a.mp3" open "songs/a.mp3".
				AssetFileDescriptor afd = getAssets().openFd(folder.length() > 0 ? folder + "/" + uri : uri);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				playingPath = uri;
			} else {
				playingPath = isCachedFile(uri) ? cacheService.getFilePath(uri) : uri;
				player.setDataSource(playingPath);
			}
			setState(PlayerState.Preparing);
			// Preparation is asynchronous, and onPrepared continues the start.
			player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			onPlaybackError(getString(R.string.error_accessing_audio_file));
		}
	}

	void play(String uri, long delayMillis) {
		// Only one delayed play waits at a time, and a new one replaces the old.
		handler.removeCallbacks(pendingPlay);
		pendingPlay = new ServicePlayRunnable(this, uri);
		handler.postDelayed(pendingPlay, delayMillis);
	}

	/** Tries the URI again. */
	void retry(String uri) {
		play(uri);
	}

	void retry(String uri, long delayMillis) {
		// Only the newest retry is tracked, and cancelPendingRetry removes just that one.
		pendingRetry = new ServiceRetryRunnable(this, uri);
		handler.postDelayed(pendingRetry, delayMillis);
	}

	void cancelPendingRetry() {
		handler.removeCallbacks(pendingRetry);
	}

	void onRetrySucceeded() {
		setState(PlayerState.Preparing);
	}

	/** Waits for the retry, or gives up once the retries allowed on this connection are used. */
	void onRetryFinished() {
		// Example: on mobile, once retryCount reaches 2 the error is reported instead of waiting
		// again.
		if (retryCount >= (NetworkCheck.isWifiConnected(this) ? MAX_RETRIES_WIFI : MAX_RETRIES_MOBILE)) {
			onPlaybackError(getString(R.string.error_accessing_audio_file));
		} else {
			setState(PlayerState.Preparing);
		}
	}

	void onStreamChecked() {
		metadataRequest = null;
	}

	void clearMetadataRequest() {
		metadataRequest = null;
	}

	void onEnqueueFinished() {
		enqueueRequest = null;
		play(currentItem.getPlayUri());
	}

	/** The text shown as the now-playing title. */
	String getStatus() {
		return nowPlayingText;
	}

	void updateStatus(String text) {
		nowPlayingText = text;
		Intent intent = broadcast("NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra("com.melsatec.radio.extra.NOW_PLAYING_TEXT", text);
		sendBroadcast(intent);
	}

	void broadcastItemChanged() {
		sendBroadcast(broadcast("TRACK_CHANGED"));
	}

	/** Stops playback and shows the message as the title. */
	void onPlaybackError(String message) {
		stop();
		nowPlayingText = message;
		Intent intent = broadcast("ERROR");
		intent.putExtra("com.melsatec.radio.extra.ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}

	/** The periodic tick while playing: the position, and now and then a stream's title. */
	void update() {
		// The loop stops rescheduling itself when not playing. onPrepared and resume post it
		// again.
		if (state != PlayerState.Playing) {
			return;
		}
		broadcastPosition();
		if (currentItem.getSourceType().isLive() && System.currentTimeMillis() - lastTitleRead >= TITLE_INTERVAL) {
			readStreamTitle();
		}
		handler.postDelayed(updateRunnable, POSITION_INTERVAL);
	}

	/** The stream's title and station name, read by StreamMetadataTask. */
	@Override
	public void onMetadata(String title, String stationName) {
		titleRequest = null;
		if (currentItem != null && state != PlayerState.Stopped) {
			// title must not be null here. An empty title falls back to the item's name.
			updateStatus(title.length() > 0 ? title : currentItem.getTitle());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Playback starts even when focus is refused; only focusState records the refusal.
		if (focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			focusState = AudioFocusState.Focused;
		}
		// A cacheable item resumes at its saved position in milliseconds, and 0 means from the
		// start.
		if (source.isCacheable() && cacheService != null) {
			int progress = cacheService.getItem(source.getUri()).getProgress();
			if (progress > 0) {
				mp.seekTo(progress);
			}
		}
		mp.start();
		setState(PlayerState.Playing);
		if (currentItem.getSourceType().isLive()) {
			readStreamTitle();
		}
		// Removed first so only one update loop runs.
		handler.removeCallbacks(updateRunnable);
		handler.post(updateRunnable);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A finished track starts from its beginning next time.
		saveProgress(0);
		if (playlist != null && playlist.advance(AdvanceReason.TRACK_ENDED)) {
			playTrack(playlist.getCurrentIndex());
		} else {
			releasePlayer();
			stop();
		}
	}

	/** A stream that breaks off is tried again, within the retries allowed; a file is given up. */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		releasePlayer();
		if (currentItem != null && currentItem.getSourceType().isLive()) {
			// A live item is handed to the retry path with the playlist entry's URI and no title.
			new PlaybackRetryListener(this).onMetadata(null, source.getUri());
		} else {
			onPlaybackError(getString(R.string.error_accessing_audio_file));
		}
		// Returning true marks the error as handled, so onCompletion is not called as well.
		return true;
	}

	@Override
	public void onFocusGained() {
		focusState = AudioFocusState.Focused;
		if (player != null) {
			player.setVolume(1.0f, 1.0f);
		}
	}

	@Override
	public void onFocusLost(boolean canDuck) {
		focusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
		if (canDuck && player != null) {
			// Ducking lowers the volume to 10 percent; without ducking, playback pauses.
			player.setVolume(0.1f, 0.1f);
		} else {
			pause();
		}
	}

	private void resume() {
		if (focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			focusState = AudioFocusState.Focused;
		}
		// The caller has checked that a player exists. Playback resumes even when focus is
		// refused.
		player.start();
		setState(PlayerState.Playing);
		handler.post(updateRunnable);
	}

	private void pause() {
		if (state == PlayerState.Playing) {
			player.pause();
			// The paused position is saved so a later start of the item resumes there.
			saveProgress(player.getCurrentPosition());
			setState(PlayerState.Paused);
		}
	}

	@Override
	public void stop() {
		if (player != null && (state == PlayerState.Playing || state == PlayerState.Paused)) {
			// The position is read before releasePlayer discards the player.
			saveProgress(player.getCurrentPosition());
		}
		cancelRequests();
		releasePlayer();
		focusHelper.abandonFocus();
		focusState = AudioFocusState.NoFocusNoDuck;
		setState(PlayerState.Stopped);
	}

	private void saveProgress(int position) {
		if (source != null && source.isCacheable() && cacheService != null) {
			cacheService.setProgress(source.getUri(), position);
		}
	}

	private boolean isCachedFile(String uri) {
		// The cache's record is not enough on its own; the file must still exist on disk.
		return cacheService != null && cacheService.isCached(uri) && new File(cacheService.getFilePath(uri)).exists();
	}

	private void readStreamTitle() {
		// The time is taken even while a read is still running, so the interval restarts either
		// way.
		lastTitleRead = System.currentTimeMillis();
		if (titleRequest == null) {
			titleRequest = new StreamMetadataTask(this, 10000L);
			titleRequest.execute(new String[] { currentItem.getPlayUri() });
		}
	}

	private void cancelRequests() {
		handler.removeCallbacks(playbackRunnable);
		handler.removeCallbacks(pendingPlay);
		cancelPendingRetry();
		if (metadataRequest != null) {
			metadataRequest.cancel(true);
			metadataRequest = null;
		}
		if (enqueueRequest != null) {
			enqueueRequest.cancel(true);
			enqueueRequest = null;
		}
		if (titleRequest != null) {
			titleRequest.cancel(true);
			titleRequest = null;
		}
	}

	private void releasePlayer() {
		// The tick goes with the player because broadcastPosition reads the player.
		handler.removeCallbacks(updateRunnable);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void setState(PlayerState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setPlayerState(newState);
		}
		Intent intent = broadcast("STATE_CHANGED");
		intent.putExtra("com.melsatec.radio.extra.STATE", newState.name());
		// PLAYER_TYPE is always 3 here, whatever setPlayerType set.
		intent.putExtra("com.melsatec.radio.extra.PLAYER_TYPE", 3);
		sendBroadcast(intent);
	}

	private void broadcastPosition() {
		Intent intent = broadcast("POSITION_CHANGED");
		// player must not be null; callers reach this only while playing or paused.
		intent.putExtra("com.melsatec.radio.extra.SEEK_POSITION", player.getCurrentPosition());
		sendBroadcast(intent);
	}

	private static Intent broadcast(String name) {
		Intent intent = new Intent(BROADCAST + name);
		// Receivers filter on CATEGORY_DEFAULT, like the cache broadcasts.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
}
