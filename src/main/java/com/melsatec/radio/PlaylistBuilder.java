package com.melsatec.radio;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist. The screens give it their arrays; a playlist manager gives it an earlier
 * playlist's settings and the arrays, and build() then fetches each PLS playlist-file entry and puts
 * its streams in its place. Building can be cancelled from another thread, and build() then
 * returns null.
 */
final class PlaylistBuilder {

	private String id;
	private String name;
	private String folder = "";
	private String ownerClassName = "";
	private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<String[]> entries = new ArrayList<String[]>();
	/**
	 * Volatile because cancel() and the status checks run on other threads while build() runs.
	 */
	private volatile boolean cancelled;
	private volatile boolean started;
	private volatile boolean running;

	/**
	 * The context is not kept; id and name stay null, so build() uses the owner class name and the
	 * folder.
	 */
	PlaylistBuilder(Context context) {
	}

	PlaylistBuilder(String id, String name) {
		this.id = id;
		this.name = name;
	}

	PlaylistBuilder setAssetFolder(String folder) {
		this.folder = folder;
		return this;
	}

	PlaylistBuilder setOwnerClassName(String ownerClassName) {
		this.ownerClassName = ownerClassName;
		return this;
	}

	PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
		this.loadMode = loadMode;
		return this;
	}

	PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** Adds the entries of the four parallel string arrays: files, titles, descriptions, types. */
	PlaylistBuilder setTrackArrays(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
	}

	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		// The other arrays are read in step with files; a shorter one throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < files.length; i++) {
			entries.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
		}
		return this;
	}

	void cancel() {
		cancelled = true;
	}

	boolean isCancelled() {
		return cancelled;
	}

	/** Created and not yet building. */
	boolean isPending() {
		// Becomes false once build() is called and stays false after it ends.
		return !started;
	}

	boolean isRunning() {
		return running;
	}

	/**
	 * The playlist, or null when cancelled or when a playlist file could not be fetched. Its id
	 * is the owner's class name unless the builder was given one.
	 */
	Playlist build() {
		started = true;
		running = true;
		try {
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (String[] entry : entries) {
				// Checked between entries, so a cancel during a fetch takes effect at the next
				// entry.
				if (cancelled) {
					return null;
				}
				SourceType type = SourceType.fromTrackType(entry[3]);
				if (type == SourceType.PLAYLIST) {
					List<String[]> streams = fetchStreams(entry[0]);
					// One unreadable playlist file fails the whole build, not just its entry.
					if (streams == null) {
						return null;
					}
					for (String[] stream : streams) {
						// An untitled stream takes the entry's title; every stream keeps the
						// entry's description.
						items.add(item(stream[0], stream[1].length() > 0 ? stream[1] : entry[1], entry[2], SourceType.STREAM));
					}
				} else {
					items.add(item(entry[0], entry[1], entry[2], type));
				}
			}
			// Catches a cancel during the last entry's fetch, whose partial result would otherwise
			// be kept.
			if (cancelled) {
				return null;
			}
			// Example: with the Context constructor and owner "Main", id is "Main" and name is the
			// asset folder.
			String playlistId = id != null ? id : ownerClassName;
			String playlistName = name != null ? name : folder;
			return new Playlist(playlistId, playlistName, folder, ownerClassName, loadMode, playlistMode, repeatMode, items);
		} finally {
			running = false;
		}
	}

	private static AudioItem item(String uri, String title, String description, SourceType type) {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.uri = uri;
		builder.name = title;
		builder.description = description;
		builder.sourceType = type;
		return builder.build();
	}

	/** The [url, title] pairs of a PLS file, or null when it cannot be read or lists none. */
	private List<String[]> fetchStreams(String url) {
		try {
			// Not through HttpHelper: no User-Agent is sent and a non-200 answer gives null
			// instead of throwing.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				StringBuilder text = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				// A cancel stops reading; the partial text is still parsed and build() then drops
				// it.
				for (String line; (line = reader.readLine()) != null && !cancelled;) {
					text.append(line).append('\n');
				}
				List<String[]> streams = PlsPlaylist.parse(text.toString());
				// An empty list becomes null so build() fails as for an unreadable file.
				return streams.isEmpty() ? null : streams;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
