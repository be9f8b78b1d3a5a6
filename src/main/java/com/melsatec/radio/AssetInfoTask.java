/*
 * Reads artist, album and year from a packaged asset on a background thread, then hands the
 * result, or null, to the listener on the main thread.
 */
package com.melsatec.radio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/** Reads the tags of a packaged audio file; null when they cannot be read. A cancelled task calls nobody. */
final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements TrackInfoTask {

	private OnTrackInfoListener callback;

	AssetInfoTask(OnTrackInfoListener callback) {
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... files) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Only the first descriptor is used; its offset and length pick the asset's bytes out
			// of the packaged file.
			retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
			return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
					retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR), "");
		} catch (RuntimeException e) {
			// A file the retriever cannot read gives null rather than an exception.
			return null;
		} finally {
			// Runs on success and failure alike, so the retriever and the descriptor are both let
			// go.
			try {
				retriever.release();
				files[0].close();
			} catch (IOException e) {
				// Nothing more to release.
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Dropping the listener keeps a late result from reaching it.
		callback = null;
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		if (!isCancelled() && callback != null) {
			callback.onTrackInfo(info);
		}
	}
}
