/*
 * Tests the app's track-info and now-playing tasks and its ringtone service against a local
 * RadioServer, with an AndroidHost that runs the Robolectric main looper and hands started intents
 * to services. Each test starts a task or service, then polls host.runUntil until a callback has
 * filled a field or list, and asserts on what arrived. Each test gets a fresh server, and tearDown
 * closes it; the live-info test also closes it early to see the offline result.
 */
package com.melsatec.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.melsatec.radio.stubs.AndroidHost;
import com.melsatec.radio.stubs.RadioServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private RadioServer server;
	private AndroidHost host;
	private String base;
	private ListenerMetadata live;
	private TrackInfo tags;
	/**
	 * Collects the now-playing callback's arguments in order: title first, then station.
	 */
	private final List<String> now = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Properties config = RadioServer.defaults();
		// The now-playing test expects the first of these songs, which currentSong returns until
		// song.seconds have passed since the server started.
		config.setProperty("station.jazz.songs", "Night Train Blues|Blue Horizon");
		server = new RadioServer(config);
		base = "http://127.0.0.1:" + server.getPort();
		// 5000 is the length in milliseconds that the host gives every non-stream source in
		// Robolectric's MediaPlayer.
		host = new AndroidHost(5000);
	}

	@After
	public void tearDown() throws Exception {
		// close joins the acceptor thread, so the port is free before the next test builds a new
		// server.
		server.close();
	}

	@Test
	public void liveInfoHasTheServersRealCountsAndSong() throws Exception {
		// This raw connection becomes the one open rock listener, which is why the counts below
		// are all 1.
		try (Socket listener = new Socket("127.0.0.1", server.getPort())) {
			listener.getOutputStream().write("GET /rock/ HTTP/1.0\r\n\r\n".getBytes());
			InputStream in = listener.getInputStream();
			// The read waits for the server's answer to the stream request, so the connection is
			// being served when the status page is fetched.
			in.read(new byte[1024]);

			new LiveInfoTask(metadata -> live = metadata).execute(base + "/rock/");
			assertTrue(host.runUntil(() -> live != null, 10000));
		}
		assertTrue(live.isOnline());
		assertEquals(1, live.getCurrentListeners());
		assertEquals(1, live.getUniqueListeners());
		assertEquals(1, live.getPeakListeners());
		assertEquals(250, live.getMaxListeners());
		assertEquals(192, live.getBitrate());
		assertEquals(server.currentSong("rock"), live.getSongTitle());
		assertEquals(base + "/rock/", live.getStreamUrl());

		live = null;
		// The playlist URL resolves to the jazz stream, and nobody listens to jazz, so its counts
		// stay at zero.
		new LiveInfoTask(metadata -> live = metadata).execute(base + "/stations.pls");
		assertTrue(host.runUntil(() -> live != null, 10000));
		assertEquals(base + "/jazz/", live.getStreamUrl());
		assertEquals(0, live.getCurrentListeners());
		assertEquals(0, live.getPeakListeners());

		// With the server closed, the request fails, and the task must report the shared empty
		// instance; assertSame checks that identity.
		server.close();
		live = null;
		new LiveInfoTask(metadata -> live = metadata).execute(base + "/rock/");
		assertTrue(host.runUntil(() -> live != null, 10000));
		assertSame(ListenerMetadata.empty(), live);
	}

	@Test
	public void assetInfoReadsThePackagedFilesTags() throws Exception {
		String path = "Radio115573/radio_playlist_493574_503402_115573/station-jingle.mp3";
		// Tags are registered before the task opens the asset, because the host keys asset
		// descriptors by their offset in the package.
		host.registerAssetTags(path, "Station Jingle", "House Band", "Jingles", "2016");

		new AssetInfoTask(info -> tags = info).execute(app.getAssets().openFd(path));

		assertTrue(host.runUntil(() -> tags != null, 10000));
		assertEquals("House Band", tags.getArtist());
		assertEquals("Jingles", tags.getAlbum());
		assertEquals("2016", tags.getYear());
	}

	@Test
	public void remoteInfoReadsTheFilesTags() {
		String url = base + "/files/evening-walk.mp3";
		host.registerTags(url, "Evening Walk", "The Walkers", "City Nights", "2014");

		new RemoteInfoTask(info -> tags = info).execute(url);

		assertTrue(host.runUntil(() -> tags != null, 10000));
		assertEquals("The Walkers", tags.getArtist());
		assertEquals("City Nights", tags.getAlbum());
		assertEquals("2014", tags.getYear());
		assertEquals(url, tags.getUrl());
	}

	@Test
	public void nowPlayingReadsTheStreamTitleThatFillsItsBlock() {
		// The StreamTitle text is 13 + 17 + 2 = 32 bytes, so metadataBlock sends a length byte of
		// 2 and two full 16-byte blocks with no zero padding; the task must read a title that has
		// no terminating zero.
		assertEquals(32, ("StreamTitle='" + server.currentSong("jazz") + "';").length());

		new StreamMetadataTask((title, station) -> {
			now.add(title);
			now.add(station);
		}, 10000).execute(new String[] { base + "/jazz/" });

		assertTrue(host.runUntil(() -> !now.isEmpty(), 10000));
		assertEquals(List.of("Night Train Blues", "Late Night Jazz"), now);
	}

	@Test
	public void setsAnItemAsTheAlarmSoundOrReportsAnError() {
		List<String> results = new ArrayList<>();
		IntentFilter filter = new IntentFilter("com.melsatec.radio.SetRingtoneService.RINGTONE_SET");
		filter.addAction("com.melsatec.radio.SetRingtoneService.ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Keeps only the text after the action's last dot, RINGTONE_SET or ERROR, so
				// results read as a short list of outcomes.
				results.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
			}
		}, filter);
		Playlist playlist = new PlaylistBuilder(app).setTrackArrays(app, R.array.Radio115574_track_files, R.array.Radio115574_track_titles,
				R.array.Radio115574_track_descriptions, R.array.Radio115574_track_types).build();

		app.startService(new Intent(app, SetRingtoneService.class)
				.putExtra("com.melsatec.radio.SetRingtoneService.AUDIO_ITEM", playlist.getItem(2))
				.putExtra("com.melsatec.radio.SetRingtoneService.AUDIO_FOLDER", "")
				.putExtra("com.melsatec.radio.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_ALARM));
		assertTrue(host.runUntil(() -> results.size() == 1, 10000));

		assertEquals("RINGTONE_SET", results.get(0));
		// The alarm default must point at a media row flagged as alarm only, whose file holds more
		// than 80000 bytes.
		Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
		try (android.database.Cursor row = app.getContentResolver().query(alarm, null, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_ALARM)));
			assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_RINGTONE)));
			assertTrue(new File(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))).length() > 80000);
		}

		// Item 0 without a folder extra is expected to end in an ERROR broadcast.
		app.startService(new Intent(app, SetRingtoneService.class)
				.putExtra("com.melsatec.radio.SetRingtoneService.AUDIO_ITEM", playlist.getItem(0))
				.putExtra("com.melsatec.radio.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE));
		assertTrue(host.runUntil(() -> results.size() == 2, 10000));
		assertEquals("ERROR", results.get(1));

		AudioItemBuilder missing = new AudioItemBuilder(playlist.getItem(2));
		// A URL the server answers with 404, so downloading the copy of item 2 fails.
		missing.uri = base + "/files/missing.mp3";
		app.startService(new Intent(app, SetRingtoneService.class)
				.putExtra("com.melsatec.radio.SetRingtoneService.AUDIO_ITEM", missing.build())
				.putExtra("com.melsatec.radio.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION));
		assertTrue(host.runUntil(() -> results.size() == 3, 10000));
		assertEquals("ERROR", results.get(2));
		// Neither failed request may leave a media row behind; the alarm sound from the first
		// request is the only one.
		try (android.database.Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
			assertEquals("only the alarm sound", 1, rows.getCount());
		}
	}
}
