/*
 * Runs AudioCacheService under Robolectric against a local RadioServer and checks its results
 * through the broadcasts it sends, which AndroidHost records into one list. Each request helper
 * clears that list first, so await and states see only what followed the latest request. The tests
 * cover a download and its later cache hit, refusal of an HTML page, cancelling a slow download,
 * deleting a cached file, and saving and reloading the cache map when the selected cache file
 * changes.
 */
package com.melsatec.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	private static final String BROADCAST = "com.melsatec.radio.AudioCache.broadcast.";

	private final Application app = RuntimeEnvironment.getApplication();
	private List<Intent> broadcasts;
	private RadioServer server;
	private AndroidHost host;
	private String fileUri;

	@Before
	public void setUp() throws Exception {
		server = new RadioServer(RadioServer.defaults());
		host = new AndroidHost(5000);
		// The local server serves the file, so its bytes can be fetched again directly and
		// compared with the cached copy.
		fileUri = "http://127.0.0.1:" + server.getPort() + "/files/evening-walk.mp3";
		broadcasts = host.record(BROADCAST + "DOWNLOADED", BROADCAST + "ALREADY_IN_CACHE", BROADCAST + "DOWNLOADING", BROADCAST + "STATUS_CHANGE",
				BROADCAST + "DELETED", BROADCAST + "ERROR", BROADCAST + "LOADED", BROADCAST + "SAVED");
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	private Intent await(String broadcast) {
		// Takes the bare suffix, such as "DOWNLOADED", which last prefixes; the suffix is also the
		// failure message when no such broadcast arrives within the 10000 passed to runUntil.
		assertTrue(broadcast, host.runUntil(() -> last(broadcast) != null, 10000));
		return last(broadcast);
	}

	private Intent last(String broadcast) {
		// Scans backwards so the newest broadcast with that action is returned; null when none has
		// arrived.
		for (int i = broadcasts.size() - 1; i >= 0; i--) {
			if (broadcasts.get(i).getAction().equals(BROADCAST + broadcast)) {
				return broadcasts.get(i);
			}
		}
		return null;
	}

	private void download(String uri) {
		// Clearing here makes await("ALREADY_IN_CACHE") or states() after a second download look
		// only at broadcasts caused by this request.
		broadcasts.clear();
		app.startService(new Intent("com.melsatec.radio.AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class)
				.putExtra("com.melsatec.radio.extra.FROM_URI", uri).putExtra("com.melsatec.radio.extra.AUTOPLAY", true));
	}

	private List<String> states() {
		List<String> states = new ArrayList<>();
		for (Intent intent : broadcasts) {
			if (intent.getAction().equals(BROADCAST + "STATUS_CHANGE")) {
				states.add(intent.getStringExtra("com.melsatec.radio.extra.STATUS"));
			}
		}
		return states;
	}

	private AudioCacheService service() {
		return host.service(AudioCacheService.class);
	}

	@Test
	public void downloadsAFileIntoTheCacheOnce() throws Exception {
		download(fileUri);
		Intent downloaded = await("DOWNLOADED");

		assertEquals(fileUri, downloaded.getStringExtra("com.melsatec.radio.extra.FROM_URI"));
		assertTrue(downloaded.getBooleanExtra("com.melsatec.radio.extra.AUTOPLAY", false));
		String path = downloaded.getStringExtra("com.melsatec.radio.extra.TO_PATH");
		assertEquals(service().getFilePath(fileUri), path);
		assertArrayEquals(fetch(fileUri), Files.readAllBytes(new File(path).toPath()));
		assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), states());
		assertTrue(service().isCached(fileUri));

		// A second request for the same URI finds the file cached and answers ALREADY_IN_CACHE
		// with the path it already has.
		download(fileUri);
		Intent again = await("ALREADY_IN_CACHE");
		assertEquals(path, again.getStringExtra("com.melsatec.radio.extra.TO_PATH"));
	}

	@Test
	public void refusesAnHtmlPage() {
		// An HTML page is not audio, so the service must report an error, name the URI in FILE,
		// mark it ERROR and keep no file at its cache path.
		String page = "http://127.0.0.1:" + server.getPort() + "/files/page.html";
		download(page);
		Intent error = await("ERROR");

		assertNotNull(error.getStringExtra("com.melsatec.radio.extra.ERROR_MESSAGE"));
		assertEquals(page, error.getStringExtra("com.melsatec.radio.extra.FILE"));
		assertEquals(CacheState.ERROR, service().getStatus(page));
		assertFalse(new File(service().getFilePath(page)).exists());
	}

	@Test
	public void cancellingARunningDownloadLeavesNoFile() throws Exception {
		// A slow server, so that the download still runs when the cancel comes.
		server.close();
		Properties slow = RadioServer.defaults();
		slow.setProperty("files.rate", "10000");
		server = new RadioServer(slow);
		download(fileUri);
		await("DOWNLOADING");
		// The cancel arrives after the DOWNLOADING broadcast, while bytes are still coming in.
		service().cancelDownload(fileUri);

		assertTrue(host.runUntil(() -> service().getStatus(fileUri) == CacheState.CANCELLED, 10000));
		String path = service().getFilePath(fileUri);
		// The always-false condition just runs the host for 1500 more, so a write that lands after
		// cancelling would show up as a changed state or a file.
		host.runUntil(() -> false, 1500);
		assertEquals(CacheState.CANCELLED, service().getStatus(fileUri));
		assertFalse(new File(path).exists());
		assertFalse(new File(path + ".part").exists());
		assertFalse(service().isCached(fileUri));
	}

	@Test
	public void deletesACachedFile() {
		download(fileUri);
		String path = await("DOWNLOADED").getStringExtra("com.melsatec.radio.extra.TO_PATH");

		broadcasts.clear();
		app.startService(new Intent("com.melsatec.radio.AudioCache.action.DELETE", null, app, AudioCacheService.class)
				.putExtra("com.melsatec.radio.extra.FROM_URI", fileUri));
		Intent deleted = await("DELETED");

		assertEquals(path, deleted.getStringExtra("com.melsatec.radio.extra.TO_PATH"));
		assertFalse(new File(path).exists());
		assertFalse(service().isCached(fileUri));
		// Deleting sets the state back to READY, not to the NONE of an unknown URI.
		assertEquals(CacheState.READY, service().getStatus(fileUri));
	}

	@Test
	public void savesAndLoadsTheCacheMapWithProgress() {
		app.startService(new Intent("com.melsatec.radio.AudioCache.action.START", null, app, AudioCacheService.class));
		host.runUntil(() -> service() != null, 1000);
		// Selecting a cache file loads its map and broadcasts LOADED.
		service().selectCache("Radio115573_cache.dat");
		await("LOADED");
		service().setProgress(fileUri, 42000);
		service().setStatus(fileUri, CacheState.PAUSED);
		service().setFilePath(fileUri, "/sdcard/x.mp3");
		service().setAvailable(fileUri, true);

		broadcasts.clear();
		// Switching to another cache file first saves the current map, broadcasting SAVED, then
		// loads the other one, where fileUri is unknown.
		service().selectCache("Radio115574_cache.dat");
		await("SAVED");
		await("LOADED");
		assertFalse(service().isTracked(fileUri));
		broadcasts.clear();
		service().selectCache("Radio115573_cache.dat");
		await("SAVED");
		// The reload after switching back is awaited through loadedFile rather than through
		// LOADED.
		assertTrue(host.runUntil(() -> "Radio115573_cache.dat".equals(service().loadedFile), 10000));

		CacheItem item = service().getItem(fileUri);
		assertEquals(42000, item.getProgress());
		assertEquals(CacheState.PAUSED, item.getState());
		assertEquals("/sdcard/x.mp3", service().getFilePath(fileUri));
		assertTrue(service().isCached(fileUri));
		// A URI in no map still yields an item, in state NONE, rather than null.
		assertEquals(CacheState.NONE, service().getItem("http://unknown/").getState());
	}

	private static byte[] fetch(String uri) throws Exception {
		// Reads the URL directly, bypassing the service, to get the expected bytes.
		try (InputStream in = new URL(uri).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
