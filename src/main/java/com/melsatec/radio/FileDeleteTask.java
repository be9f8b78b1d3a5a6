/*
 * The task deletes the file named by the first argument on a background thread and passes the
 * result to the listener on the main thread. Cancellation drops the listener, so no result is
 * delivered after cancel.
 */
package com.melsatec.radio;

import android.os.AsyncTask;

import java.io.File;

/**
 * Async task for deleting a file
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> implements TrackInfoTask {

	private DeleteResultListener listener;

	public FileDeleteTask(DeleteResultListener deleteresultlistener) {
		listener = deleteresultlistener;
	}

	@Override
	protected final Boolean doInBackground(String... paths) {
		// Only paths[0] is used. Calling execute with no argument throws
		// ArrayIndexOutOfBoundsException.
		File file = new File(paths[0]);
		boolean deleted = false;
		// If the task is cancelled before it runs, no delete is attempted and false is returned.
		if (!isCancelled()) {
			deleted = file.delete();
		}
		return Boolean.valueOf(deleted);
	}

	@Override
	protected final void onCancelled() {
		// Clearing the listener here, together with the check in onPostExecute, stops a cancelled
		// task from reporting.
		listener = null;
	}

	@Override
	protected final void onPostExecute(Boolean deleted) {
		if (!isCancelled() && listener != null)
			listener.onDeleteResult(deleted.booleanValue());
	}

}
