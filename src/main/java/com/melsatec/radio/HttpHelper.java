package com.melsatec.radio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

/** HTTP requests of the downloader and the stream readers. */
final class HttpHelper {

	private HttpHelper() {
	}

	/**
	 * Opens a GET request and checks its answer; an answer other than 200 OK throws. The
	 * connection's body is left to the caller.
	 */
	static HttpURLConnection getResponseBody(String url, String acceptHeader, String userAgent, int connectTimeoutMillis,
			int readTimeoutMillis) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeoutMillis);
		connection.setReadTimeout(readTimeoutMillis);
		// HttpURLConnection does not follow a redirect that changes protocol, such as http to
		// https.
		connection.setInstanceFollowRedirects(true);
		if (acceptHeader != null) {
			connection.setRequestProperty("Accept", acceptHeader);
		}
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			// Disconnects before throwing, since the caller never gets this connection.
			connection.disconnect();
			throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
		}
		return connection;
	}

	/** Whether the answer's content type, without parameters, is one of the types. */
	static boolean hasContentType(URLConnection connection, Collection<String> types) {
		String type = connection.getContentType();
		if (type == null) {
			return false;
		}
		// Example: "audio/x-mpegurl; charset=UTF-8" is compared as "audio/x-mpegurl".
		type = type.split(";")[0].trim();
		for (String t : types) {
			if (t.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the body to the file, through a ".part" file that is renamed when complete, and
	 * reports progress. When the listener is cancelled or the transfer fails, the partial file is
	 * deleted and the file is left as it was.
	 */
	static void saveToFile(HttpURLConnection connection, File file, ProgressListener listener) throws IOException {
		File part = new File(file.getPath() + ".part");
		// -1 when the server sends no length; it is passed to the listener as is.
		long total = connection.getContentLength();
		boolean complete = false;
		try {
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				long current = 0;
				for (int n; (n = in.read(buffer)) != -1;) {
					// Returning here leaves complete false, so the streams are closed and the
					// partial file is deleted.
					if (listener.cancelled) {
						return;
					}
					out.write(buffer, 0, n);
					current += n;
					listener.onProgress(current, total);
				}
				// A cancel after the last read still discards the download.
				complete = !listener.cancelled;
			} finally {
				out.close();
				in.close();
			}
			if (complete) {
				// The old file is removed here even if the rename below then fails.
				file.delete();
				if (!part.renameTo(file)) {
					// Cleared so the outer finally deletes the part file.
					complete = false;
					throw new IOException("Unable to write " + file);
				}
			}
		} finally {
			connection.disconnect();
			if (!complete) {
				part.delete();
			}
		}
	}
}
