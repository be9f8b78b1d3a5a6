/*
 * doInBackground does the network reads and the parsing off the main thread, and onPostExecute
 * passes its result to the callback on the main thread. Each return path of doInBackground gives a
 * ListenerMetadata, never null.
 */
package com.melsatec.radio;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Reads a live station's statistics from its SHOUTCAST server's status page, 7.html beside the
 * stream ("current,status,peak,max,unique,bitrate,song"). A PLS playlist URL is resolved to its
 * first stream first. Any failure gives ListenerMetadata.empty(); a cancelled task calls nobody.
 */
final class LiveInfoTask extends AsyncTask<String, Void, ListenerMetadata> implements TrackInfoTask {

	private OnMetadataLoadedListener callback;

	LiveInfoTask(OnMetadataLoadedListener callback) {
		this.callback = callback;
	}

	@Override
	protected ListenerMetadata doInBackground(String... uris) {
		try {
			String streamUrl = uris[0];
			// Only the URL's path is tested, and without regard to case, so a query after the .pls
			// name does not hide it.
			if (new URL(streamUrl).getPath().toLowerCase().endsWith(".pls")) {
				List<String[]> streams = PlsPlaylist.parse(read(streamUrl));
				if (streams.isEmpty()) {
					return ListenerMetadata.empty();
				}
				streamUrl = streams.get(0)[0];
			}
			String page = read(new URL(new URL(streamUrl), "7.html").toString());
			int start = page.toLowerCase().indexOf("<body>");
			int end = page.toLowerCase().indexOf("</body>");
			if (start < 0 || end < start) {
				return ListenerMetadata.empty();
			}
			// Adding six skips the <body> tag, and the limit of 7 keeps any commas in the song
			// inside fields[6]. For example, 12,1,40,100,30,128,A, B gives current 12, status 1,
			// peak 40, max 100, unique 30, bitrate 128 and song "A, B".
			String[] fields = page.substring(start + 6, end).split(",", 7);
			if (fields.length < 7) {
				return ListenerMetadata.empty();
			}
			return new ListenerMetadata(Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[0].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[5].trim()), fields[6].trim(), streamUrl);
		} catch (IOException | NumberFormatException e) {
			return ListenerMetadata.empty();
		}
	}

	/** SHOUTCAST shows its status page only to a browser. */
	private static String read(String url) throws IOException {
		HttpURLConnection connection = HttpHelper.getResponseBody(url, null, "Mozilla/5.0", 10000, 10000);
		try {
			StringBuilder text = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			for (String line; (line = reader.readLine()) != null;) {
				text.append(line).append('\n');
			}
			return text.toString();
		} finally {
			connection.disconnect();
		}
	}

	@Override
	protected void onCancelled() {
		callback = null;
	}

	@Override
	protected void onPostExecute(ListenerMetadata metadata) {
		// Both checks keep a cancelled task, whose callback onCancelled has cleared, from calling
		// the listener.
		if (!isCancelled() && callback != null) {
			callback.onMetadataLoaded(metadata);
		}
	}
}
