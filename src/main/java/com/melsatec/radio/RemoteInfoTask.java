/*
 * Reads artist, album and year of the remote file at the first URI in the background. The
 * TrackInfo, or null on failure, goes to the callback on the main thread unless the task was
 * cancelled.
 */
package com.melsatec.radio;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/** Reads the tags of a remote audio file; null when they cannot be read. A cancelled task calls nobody. */
final class RemoteInfoTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoTask {

	private OnTrackInfoListener callback;

	RemoteInfoTask(OnTrackInfoListener callback) {
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(String... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// A failure here throws a RuntimeException, which gives the null result; absent tags
			// come back null, and TrackInfo stores them as empty strings.
			retriever.setDataSource(uris[0], new HashMap<String, String>());
			return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR), uris[0]);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				// Nothing more to release.
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Cleared as well, so that no late result is delivered.
		callback = null;
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		if (!isCancelled() && callback != null) {
			callback.onTrackInfo(info);
		}
	}
}
