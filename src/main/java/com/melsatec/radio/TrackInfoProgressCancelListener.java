package com.melsatec.radio;

import android.content.DialogInterface;

/**
 * Helper for cancelling the track info task if the progress
 * dialog is cancelled.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio115684 radio;

	TrackInfoProgressCancelListener(final Radio115684 radio) {
		this.radio = radio;
	}

	/**
	 * When no task is running this does nothing, and the dialog with id 3 is left for the caller
	 * to remove.
	 */
	public final void onCancel(final DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			// The argument true lets the task's thread be interrupted, so a blocking fetch can
			// stop early.
			radio.trackInfoTask.cancel(true);
			// Cleared so that a second cancel finds no task and does nothing.
			radio.trackInfoTask = null;
			radio.trackInfoItem = null;
			// Removed rather than dismissed, so the next showDialog(3) builds it afresh.
			radio.removeDialog(3);
		}
	}
}
