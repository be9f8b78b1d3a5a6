/*
 * Keeps a Playlist and its items as one JSON object under fixed keys. Reading takes two calls:
 * load reads and parses the file into json, then getPlaylist builds the Playlist from it, so
 * getPlaylist gives null until a load has parsed a file. save writes the Playlist given to the
 * constructor. started and running are volatile so another thread can poll isPending and isRunning
 * while load or save runs.
 */
package com.melsatec.radio;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads and saves a playlist as JSON in the app's files directory. A load can be cancelled from
 * another thread by setting cancelReason; it then ends without a playlist and without throwing.
 */
final class PlaylistFile {

	/** The loaded file's modification time, in milliseconds. */
	public long lastModified;

	/**
	 * Volatile so the reading loop in load sees a cancel set on another thread.
	 */
	public volatile CancelReason cancelReason;

	private Playlist playlist;
	private JSONObject json;
	private volatile boolean started;
	private volatile boolean running;
	private boolean failed;

	PlaylistFile() {
	}

	PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	boolean isCancelled() {
		return cancelReason != null;
	}

	/** True when the last load ended without a playlist and without throwing. */
	boolean hasFailed() {
		return failed;
	}

	boolean isPending() {
		return !started;
	}

	boolean isRunning() {
		return running;
	}

	/** Reads the file; FileNotFoundException when it is missing. */
	void load(Context context, String filename) throws IOException {
		started = true;
		running = true;
		failed = false;
		try {
			// This File names the same file that openFileInput opens and is used for its
			// modification time.
			File file = context.getFileStreamPath(filename);
			InputStream in = context.openFileInput(filename);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					// Checked after each read of up to 8192 bytes. A cancel returns before parsing
					// and leaves json and lastModified unchanged.
					if (isCancelled()) {
						failed = true;
						return;
					}
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			lastModified = file.lastModified();
			try {
				json = new JSONObject(bytes.toString("UTF-8"));
			} catch (JSONException e) {
				// Malformed JSON surfaces as IOException, so callers handle one exception type;
				// json keeps its earlier value.
				throw new IOException(e);
			}
		} finally {
			// Cleared on every exit, including a cancel or an exception.
			running = false;
		}
	}

	/** The playlist read by load, or null when none was read or it is malformed. */
	Playlist getPlaylist(Context context) {
		if (json == null) {
			return null;
		}
		try {
			List<AudioItem> items = new ArrayList<AudioItem>();
			// Every key is required: a missing key or a wrong type throws JSONException, and the
			// whole read then gives null.
			JSONArray array = json.getJSONArray("items");
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				AudioItemBuilder builder = new AudioItemBuilder();
				builder.name = o.getString("name");
				builder.artist = o.getString("artist");
				builder.uri = o.getString("uri");
				builder.sourceType = SourceType.valueOf(o.getString("sourceType"));
				builder.album = o.getString("album");
				builder.artwork = o.getString("artwork");
				builder.genre = o.getString("genre");
				builder.duration = o.getInt("duration");
				builder.description = o.getString("description");
				builder.year = o.getString("year");
				items.add(builder.build());
			}
			playlist = new Playlist(json.getString("id"), json.getString("name"), json.getString("folder"),
					json.getString("owner"), PlaylistLoadMode.valueOf(json.getString("loadMode")),
					PlaylistMode.valueOf(json.getString("playlistMode")), RepeatMode.valueOf(json.getString("repeatMode")), items);
			// The saved index is restored unchecked. -1 means no current track, and getCurrentItem
			// gives null for an index outside the items.
			playlist.setCurrentIndex(json.getInt("currentIndex"));
			return playlist;
		} catch (JSONException e) {
			return null;
		}
	}

	void save(Context context, String filename) throws IOException {
		started = true;
		running = true;
		try {
			JSONObject o = new JSONObject();
			o.put("id", playlist.id);
			o.put("name", playlist.name);
			o.put("folder", playlist.folder);
			o.put("owner", playlist.ownerClassName);
			// Enums are stored by name() and read back with valueOf, so renaming a constant stops
			// older files from loading.
			o.put("loadMode", playlist.loadMode.name());
			o.put("playlistMode", playlist.getPlaylistMode().name());
			o.put("repeatMode", playlist.getRepeatMode().name());
			o.put("currentIndex", playlist.getCurrentIndex());
			JSONArray array = new JSONArray();
			for (AudioItem item : playlist.items) {
				JSONObject i = new JSONObject();
				i.put("name", item.name);
				i.put("artist", item.artist);
				i.put("uri", item.uri);
				i.put("sourceType", item.sourceType.name());
				i.put("album", item.album);
				i.put("artwork", item.artwork);
				i.put("genre", item.genre);
				i.put("duration", item.duration);
				i.put("description", item.description);
				i.put("year", item.year);
				array.put(i);
			}
			o.put("items", array);
			// MODE_PRIVATE replaces any existing file of that name.
			OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(o.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			running = false;
		}
	}
}
