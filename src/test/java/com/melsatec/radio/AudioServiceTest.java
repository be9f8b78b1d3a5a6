/*
 * Drives AudioService under Robolectric with a RadioServer running and playlists built from the
 * app's track arrays. The test binds to the service for direct calls and sends start commands for
 * play, pause and stop. Each command clears the recorded broadcasts, and awaitState polls the
 * service's state. The main looper clock is advanced by hand to fire a retry delay or to reach a
 * track's end. The cases cover pause and resume, retries after a stream error, a stalled title
 * read, playback from the cache and the end-of-track modes.
 */
package com.melsatec.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.media.MediaPlayer;
import android.os.Looper;

import com.melsatec.radio.stubs.AndroidHost;
import com.melsatec.radio.stubs.RadioServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String BROADCAST = "com.melsatec.radio.broadcast.";

	private final Application app = RuntimeEnvironment.getApplication();
	private List<Intent> broadcasts;
	private RadioServer server;
	private AndroidHost host;
	private AudioService service;

	@Before
	public void setUp() throws Exception {
		server = new RadioServer(RadioServer.defaults());
		host = new AndroidHost(5000);
		broadcasts = host.record(BROADCAST + "STATE_CHANGED", BROADCAST + "NOW_PLAYING_TEXT_CHANGED", BROADCAST + "TRACK_CHANGED", BROADCAST + "ERROR");
		// The test uses the object behind the binder, so fields such as cacheService and
		// retryCount can be read directly.
		app.bindService(new Intent("com.melsatec.radio.audio.action.START", null, app, AudioService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = ((WeakLocalBinder<AudioService>) binder).getTarget();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// Tests begin only after binding has set service and the service has set its cacheService,
		// which one test calls directly.
		assertTrue(host.runUntil(() -> service != null && service.cacheService != null, 5000));
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	private Playlist playlist(int files, int titles, int descriptions, int types) {
		// Every test playlist takes its tracks from the same asset folder; only the four track
		// arrays differ.
		return new PlaylistBuilder(app).setAssetFolder("Radio115573/radio_playlist_493574_503402_115573")
				.setTrackArrays(app, files, titles, descriptions, types).setOwnerClassName("test").build();
	}

	private Playlist stations() {
		return playlist(R.array.Radio115575_track_files, R.array.Radio115575_track_titles,
				R.array.Radio115575_track_descriptions, R.array.Radio115575_track_types);
	}

	private void command(String action, int index) {
		broadcasts.clear();
		// An index of -1 names no track, so play then resumes the current one, as
		// pausesResumesAndStops shows.
		app.startService(new Intent(action, null, app, AudioService.class).putExtra("com.melsatec.radio.extra.TRACK_INDEX", index));
	}

	private List<String> states() {
		List<String> states = new ArrayList<>();
		for (Intent intent : broadcasts) {
			if (intent.getAction().equals(BROADCAST + "STATE_CHANGED")) {
				states.add(intent.getStringExtra("com.melsatec.radio.extra.STATE"));
			}
		}
		return states;
	}

	private void awaitState(PlayerState state) {
		assertTrue(state.name(), host.runUntil(() -> service.getState() == state, 10000));
		host.runUntil(() -> true, 0);
	}

	@Test
	public void pausesResumesAndStops() {
		service.setPlaylist(stations());
		command(service.getPlayAction(), 0);
		awaitState(PlayerState.Playing);

		command(service.getPauseAction(), -1);
		awaitState(PlayerState.Paused);
		assertFalse(service.isPlaying());
		assertTrue(service.getPosition() >= 0);

		command(service.getPlayAction(), -1);
		awaitState(PlayerState.Playing);
		assertEquals(List.of("Playing"), states());

		command(service.getStopAction(), -1);
		awaitState(PlayerState.Stopped);
		assertEquals(-1, service.getPosition());
		assertFalse(service.hasCurrentTrack());
	}

	@Test
	public void aStreamThatBreaksOffIsRetriedUntilTheRetriesAreUsed() throws Exception {
		service.setPlaylist(stations());
		command(service.getPlayAction(), 0);
		awaitState(PlayerState.Playing);

		// Each pass breaks the stream, which sends the service back to Preparing. Advancing the
		// main looper by FAILED_RETRY_DELAY_MOBILE lets the retry run, and retryCount then equals
		// the pass number. With a MAX_RETRIES_MOBILE of 3, two breaks are retried and the third
		// stops playback.
		for (int retry = 1; retry < AudioService.MAX_RETRIES_MOBILE; retry++) {
			breakStream();
			awaitState(PlayerState.Preparing);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioService.FAILED_RETRY_DELAY_MOBILE));
			awaitState(PlayerState.Playing);
			assertEquals(retry, service.retryCount);
		}
		breakStream();
		awaitState(PlayerState.Stopped);
		assertEquals(app.getString(R.string.error_accessing_audio_file), service.getNowPlayingText());
	}

	private void breakStream() throws Exception {
		// The player is private, so reflection fetches it; its Robolectric shadow then fires the
		// error listener as if the server had died.
		Field field = AudioService.class.getDeclaredField("player");
		field.setAccessible(true);
		shadowOf((MediaPlayer) field.get(service)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
	}

	@Test
	public void aStreamThatStallsEndsItsTitleReadAtTheTimeout() throws Exception {
		// No connection to this socket is ever accepted, so the title read hangs and only the 1000
		// passed to StreamMetadataTask can end it; the read must then report an empty title.
		try (java.net.ServerSocket stalled = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			String[] title = new String[1];
			new StreamMetadataTask((read, station) -> title[0] = read, 1000L)
					.execute(new String[] { "http://127.0.0.1:" + stalled.getLocalPort() + "/" });
			assertTrue(host.runUntil(() -> title[0] != null, 5000));
			assertEquals("", title[0]);
		}
	}

	@Test
	public void playsACachedFileFromTheCacheAndADownloadWhenItLandsWhileAutoplayIsOn() {
		Playlist playlist = playlist(R.array.Radio115574_track_files, R.array.Radio115574_track_titles,
				R.array.Radio115574_track_descriptions, R.array.Radio115574_track_types);
		service.setPlaylist(playlist);
		String uri = playlist.getUri(2);
		service.setAutoPlay(false);
		// With autoplay off, a finished download must not start playback, which is checked over a
		// further 300 of host time.
		service.cacheService.download(uri, false, true);
		assertTrue(host.runUntil(() -> service.cacheService.isCached(uri), 10000));
		host.runUntil(() -> false, 300);
		assertEquals(PlayerState.Stopped, service.getState());

		service.setAutoPlay(true);
		// Downloading the already cached file again with autoplay on starts track 2 from the
		// cache, not as a stream.
		service.cacheService.download(uri, false, true);

		awaitState(PlayerState.Playing);
		assertEquals(2, playlist.getCurrentIndex());
		assertTrue(service.cacheService.isCached(uri));
		assertFalse(service.isStreaming());

		command(service.getStopAction(), -1);
		awaitState(PlayerState.Stopped);
		command(service.getPlayAction(), 2);
		awaitState(PlayerState.Playing);
		assertFalse(service.isStreaming());
	}

	@Test
	public void atTheEndOfATrackFollowsTheRepeatAndShuffleModes() {
		Playlist playlist = playlist(R.array.Radio115574_track_files, R.array.Radio115574_track_titles,
				R.array.Radio115574_track_descriptions, R.array.Radio115574_track_types);
		service.setPlaylist(playlist);
		command(service.getPlayAction(), 2);
		awaitState(PlayerState.Playing);

		// With RepeatMode OFF, the end of track 2 stops playback and keeps the index.
		endTrack();
		awaitState(PlayerState.Stopped);
		assertEquals(2, playlist.getCurrentIndex());
		command(service.getPlayAction(), 2);
		awaitState(PlayerState.Playing);
		// One second into the replay, playback still runs, so a stop only comes from reaching the
		// end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(PlayerState.Playing, service.getState());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		endTrack();
		awaitState(PlayerState.Playing);
		assertEquals(2, playlist.getCurrentIndex());

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		endTrack();
		// ALL_TRACKS moves from index 2 to 0, wrapping round the playlist.
		assertTrue(host.runUntil(() -> playlist.getCurrentIndex() == 0, 5000));

		service.setRepeatMode(RepeatMode.OFF);
		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		command(service.getPlayAction(), 2);
		awaitState(PlayerState.Playing);
		endTrack();
		// In SHUFFLE with repeat OFF, the end of a track moves on to another index and item
		// instead of ending on track 2.
		assertTrue(host.runUntil(() -> playlist.getCurrentIndex() != 2, 5000));
		assertNotNull(service.getCurrentItem());
	}

	private void endTrack() {
		// Advances the main looper clock by 6 seconds, which these tests rely on to run a track to
		// its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}
}
