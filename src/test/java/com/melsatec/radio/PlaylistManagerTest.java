/*
 * Exercises the Radio115573 playlist manager service and the Playlist model under Robolectric.
 * Each test starts a RadioServer and an AndroidHost, and the host records every broadcast of five
 * manager actions into a list. Helpers build EXPAND, LOAD and SAVE intents, start them through the
 * application, and drive the host until the named broadcast arrives. The manager exposes its
 * current playlist through a static getter and setter, so tests set it before expanding or saving
 * and read it back once the broadcast has come. The remaining tests build playlists directly to
 * check item fields, expansion detection and the rules of advance and previous.
 */
package com.melsatec.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.melsatec.radio.stubs.AndroidHost;
import com.melsatec.radio.stubs.RadioServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Broadcast and command actions are PREFIX followed by "broadcast." or "action." and a name,
	 * for example PREFIX + "broadcast.ERROR".
	 */
	private static final String PREFIX = "com.melsatec.radio.Radio115573.PlaylistManager.";
	/**
	 * Extra keys use their own prefix, which differs from the action prefix by lacking the screen
	 * class name.
	 */
	private static final String EXTRA = "com.melsatec.radio.PlaylistManager.extra.";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by host.record with each broadcast of the five actions passed to it. run clears it
	 * before each command, so last only sees what that command sent.
	 */
	private List<Intent> broadcasts;
	private RadioServer server;
	private AndroidHost host;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server, so a test that closes it early leaves every other test
		// with a running one.
		server = new RadioServer(RadioServer.defaults());
		host = new AndroidHost(5000);
		// Only these five actions are recorded, and last and await can only find broadcasts among
		// them.
		broadcasts = host.record(PREFIX + "broadcast.PLAYLIST_LOADED", PREFIX + "broadcast.PLAYLIST_NOT_LOADED",
				PREFIX + "broadcast.PLAYLIST_EXPANDED", PREFIX + "broadcast.PLAYLIST_SAVED", PREFIX + "broadcast.ERROR");
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/** The playlist Radio115573 hands to its manager to expand. */
	private Playlist screenPlaylist() {
		// Its folder, modes and owner are the ones the expanded playlist is compared against
		// through matches.
		return new PlaylistBuilder(app).setAssetFolder("Radio115573/radio_playlist_493574_503402_115573")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF).setOwnerClassName("com.melsatec.radio.Radio115573").build();
	}

	private Intent expand(boolean save) {
		// EXPAND carries only resource ids and a filename, not the playlist itself, so the
		// playlist to expand is set on the manager before the intent is built.
		Radio115573_PlaylistManager.setCurrentPlaylist(screenPlaylist());
		Intent intent = new Intent(PREFIX + "action.EXPAND", null, app, Radio115573_PlaylistManager.class);
		// The four arrays describe the screen's tracks: files, titles, descriptions and types.
		intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Radio115573_track_files);
		intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio115573_track_titles);
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio115573_track_descriptions);
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio115573_track_types);
		intent.putExtra(EXTRA + "FILENAME", "Radio115573_playlist.json");
		// When this is true the tests wait for PLAYLIST_SAVED; when it is false they wait for
		// PLAYLIST_EXPANDED or ERROR.
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save);
		return intent;
	}

	/**
	 * Only the filename is set. Callers chain extras such as MAX_AGE_MILLISECS onto the returned
	 * intent.
	 */
	private Intent load(String filename) {
		Intent intent = new Intent(PREFIX + "action.LOAD", null, app, Radio115573_PlaylistManager.class);
		intent.putExtra(EXTRA + "FILENAME", filename);
		return intent;
	}

	private Intent await(String broadcast) {
		// Fails with the broadcast name as its message if the broadcast is not recorded within
		// 10000 ms of host time.
		assertTrue(broadcast, host.runUntil(() -> last(broadcast) != null, 10000));
		return last(broadcast);
	}

	private Intent last(String broadcast) {
		// Scans from the end, so the most recent broadcast of that action wins. The result is null
		// when none has been recorded since the last clear.
		for (int i = broadcasts.size() - 1; i >= 0; i--) {
			if (broadcasts.get(i).getAction().equals(PREFIX + "broadcast." + broadcast)) {
				return broadcasts.get(i);
			}
		}
		return null;
	}

	private void run(Intent intent, String broadcast) {
		// Clearing first stops an earlier broadcast of the same action from satisfying await at
		// once. loadsASavedPlaylistWithinItsAge relies on this when it waits for PLAYLIST_SAVED
		// twice in a row.
		broadcasts.clear();
		app.startService(intent);
		await(broadcast);
	}

	@Test
	public void buildsAScreensPlaylistFromItsArrays() {
		Playlist playlist = new PlaylistBuilder(app).setAssetFolder("Radio115574/radio_playlist_493574_503402_115574")
				.setTrackArrays(app, R.array.Radio115574_track_files, R.array.Radio115574_track_titles,
						R.array.Radio115574_track_descriptions, R.array.Radio115574_track_types)
				.setOwnerClassName("com.melsatec.radio.Radio115574").build();

		// These arrays hold no playlist file, so the builder yields one item per array entry,
		// three in all.
		assertFalse(Playlist.isExpandable(app, R.array.Radio115574_track_types, R.array.Radio115574_track_files));
		assertEquals(3, playlist.size());
		assertEquals("City News Radio", playlist.getItem(0).getTitle());
		assertEquals("http://127.0.0.1:8765/news/", playlist.getUri(0));
		assertTrue(playlist.getItem(1).getSourceType().isLive());
		assertTrue(playlist.getItem(2).isCacheable());
		assertEquals("Radio115574/radio_playlist_493574_503402_115574", playlist.getFolder());
		// A freshly built playlist has no current track, which it reports as -1.
		assertEquals(-1, playlist.getCurrentIndex());
	}

	@Test
	public void expandsThePlaylistFileFromTheServerAndSavesIt() {
		// Unlike Radio115574's arrays, these include a playlist file that the manager expands from
		// the server.
		assertTrue(Playlist.isExpandable(app, R.array.Radio115573_track_types, R.array.Radio115573_track_files));

		run(expand(true), "PLAYLIST_SAVED");

		Playlist expanded = Radio115573_PlaylistManager.getCurrentPlaylist();
		// The EXPANDED broadcast names, in its PLAYLIST_ID extra, the id of the playlist that is
		// now current.
		assertEquals(expanded.getId(), last("PLAYLIST_EXPANDED").getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertTrue(expanded.matches(screenPlaylist()));
		// Six items: four server stations at indexes 0 to 3, then the remote file and the asset.
		assertEquals(6, expanded.size());
		assertEquals("Late Night Jazz", expanded.getItem(0).getTitle());
		// Expanded station URIs carry the running server's port.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/classical/", expanded.getUri(3));
		assertEquals(SourceType.STREAM, expanded.getItem(3).getSourceType());
		assertTrue(expanded.getItem(5).isAsset());
		assertEquals("Radio115573/radio_playlist_493574_503402_115573", expanded.getFolder());
		assertTrue(app.getFileStreamPath("Radio115573_playlist.json").exists());
		// The status is persisted, and readStatus reads it back from the app's storage.
		assertEquals(PlaylistStatus.SAVED, Radio115573_PlaylistManager.readStatus(app));
	}

	@Test
	public void expandingWithTheServerDownIsAnError() throws Exception {
		// With the server closed before expanding, fetching the playlist file fails.
		server.close();

		run(expand(false), "ERROR");

		assertEquals(PlaylistStatus.ERROR_EXPANDING.name(), last("ERROR").getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void loadsASavedPlaylistWithinItsAge() {
		run(expand(true), "PLAYLIST_SAVED");
		Playlist saved = Radio115573_PlaylistManager.getCurrentPlaylist();
		// The index and mode are changed before SAVE, so the load below checks that these fields
		// survive the round trip and not only the items.
		saved.setCurrentIndex(2);
		saved.setPlaylistMode(PlaylistMode.SHUFFLE);
		Radio115573_PlaylistManager.setCurrentPlaylist(saved);
		run(new Intent(PREFIX + "action.SAVE", null, app, Radio115573_PlaylistManager.class)
				.putExtra(EXTRA + "FILENAME", "Radio115573_playlist.json"), "PLAYLIST_SAVED");
		// Clearing the static playlist ensures that the playlist seen after PLAYLIST_LOADED can
		// only have come from the file.
		Radio115573_PlaylistManager.setCurrentPlaylist(null);

		// 86400000 ms is one day. The file was written moments ago, so it is within that age.
		run(load("Radio115573_playlist.json").putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L), "PLAYLIST_LOADED");

		Playlist loaded = Radio115573_PlaylistManager.getCurrentPlaylist();
		assertTrue(loaded.matches(saved));
		assertEquals(PlaylistStatus.FRESH, Radio115573_PlaylistManager.readStatus(app));
		assertEquals(saved.size(), loaded.size());
		assertEquals(2, loaded.getCurrentIndex());
		assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());
		assertEquals(saved.getFolder(), loaded.getFolder());
		assertEquals(saved.getOwnerClassName(), loaded.getOwnerClassName());
		// Items are compared pairwise with AudioItem.isSame, and their descriptions are compared
		// as well.
		for (int i = 0; i < saved.size(); i++) {
			assertTrue(AudioItem.isSame(saved.getItem(i), loaded.getItem(i)));
			assertEquals(saved.getItem(i).getDescription(), loaded.getItem(i).getDescription());
		}
	}

	@Test
	public void loadFailuresAreReportedByStatus() {
		run(expand(true), "PLAYLIST_SAVED");
		File file = app.getFileStreamPath("Radio115573_playlist.json");
		// Backdates the saved file by two days. The following LOAD, which sends no
		// MAX_AGE_MILLISECS, is then answered with PLAYLIST_NOT_LOADED and status STALE.
		assertTrue(file.setLastModified(System.currentTimeMillis() - 2 * 86400000L));

		run(load("Radio115573_playlist.json"), "PLAYLIST_NOT_LOADED");
		assertEquals(PlaylistStatus.STALE.name(), last("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

		// A file that does not exist is NOT_LOADED with NOT_FOUND, not an ERROR broadcast.
		run(load("missing.json"), "PLAYLIST_NOT_LOADED");
		assertEquals(PlaylistStatus.NOT_FOUND.name(), last("PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

		run(load(""), "ERROR");
		assertEquals(PlaylistStatus.ERROR_LOADING.name(), last("ERROR").getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void cancelCancelsTheLoadAndTheExpandOnce() {
		// The service is created but driven by direct calls rather than startService, so
		// onHandleIntent runs on the test thread in the order given.
		Radio115573_PlaylistManager manager = org.robolectric.Robolectric.buildService(Radio115573_PlaylistManager.class).create().get();
		// CANCEL arrives through onStartCommand before any work, with start id 1. The next handled
		// LOAD must then report CANCELLED_LOADING and never PLAYLIST_LOADED.
		manager.onStartCommand(new Intent(PREFIX + "action.CANCEL"), 0, 1);
		manager.onHandleIntent(load("Radio115573_playlist.json"));

		// Its result is not asserted. If no ERROR arrives within 1000 ms, the following assertion
		// fails on a null intent.
		host.runUntil(() -> last("ERROR") != null, 1000);
		assertEquals(PlaylistStatus.CANCELLED_LOADING.name(), last("ERROR").getStringExtra(EXTRA + "STATUS"));
		assertNull(last("PLAYLIST_LOADED"));

		broadcasts.clear();
		// The same single CANCEL also covers this following EXPAND.
		manager.onHandleIntent(expand(false));
		// With a condition that never holds, this simply runs the host for 500 ms, so that any
		// extra broadcast would be recorded.
		host.runUntil(() -> false, 500);
		// Exactly one broadcast arrives, the CANCELLED_EXPANDING error, and that status is also
		// persisted.
		assertEquals(1, broadcasts.size());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING.name(), last("ERROR").getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio115573_PlaylistManager.readStatus(app));
	}

	@Test
	public void localNextAndPreviousFollowShuffleAndRepeat() {
		// No modes are set here. The asserts below show the defaults are sequential with repeat
		// off, and that index 2 is the last track.
		Playlist playlist = new PlaylistBuilder(app).setTrackArrays(app, R.array.Radio115591_track_files,
				R.array.Radio115591_track_titles, R.array.Radio115591_track_descriptions, R.array.Radio115591_track_types).build();

		// From the starting index -1, advance moves to 0.
		assertTrue(playlist.advance(AdvanceReason.MANUAL));
		assertEquals(0, playlist.getCurrentIndex());
		playlist.setCurrentIndex(2);
		// At the last index with repeat OFF, advance returns false and keeps the index at 2.
		assertFalse(playlist.advance(AdvanceReason.MANUAL));
		assertEquals(2, playlist.getCurrentIndex());
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps advance from 2 to 0, and previous then wraps from 0 back to 2.
		assertTrue(playlist.advance(AdvanceReason.MANUAL));
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(playlist.previous());
		assertEquals(2, playlist.getCurrentIndex());

		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK keeps the index at 2 when the reason is TRACK_ENDED.
		assertTrue(playlist.advance(AdvanceReason.TRACK_ENDED));
		assertEquals(2, playlist.getCurrentIndex());
		playlist.setRepeatMode(RepeatMode.OFF);
		playlist.setCurrentIndex(0);
		// At index 0 with repeat OFF there is no previous track.
		assertFalse(playlist.previous());

		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		// Twenty shuffled advances: each one lands on a valid index that differs from the index
		// before it.
		for (int i = 0; i < 20; i++) {
			int before = playlist.getCurrentIndex();
			assertTrue(playlist.advance(AdvanceReason.MANUAL));
			assertTrue(playlist.isValidIndex(playlist.getCurrentIndex()));
			assertTrue(before != playlist.getCurrentIndex());
		}
	}
}
