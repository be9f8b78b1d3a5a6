package com.melsatec.radio;

import android.widget.Toast;

/**
 * Helper class for posting UI feedback on the main thread when
 * retrieving track info fails.
 */
final class NoTrackInfoNotifier implements Runnable {
	/**
	 * The screen whose dialog 3 is removed and that serves as the toast's context.
	 */
	final Radio115684 radio;

	NoTrackInfoNotifier(final Radio115684 radio) {
		this.radio = radio;
	}

	/**
	 * Removes the progress dialog with id 3 before the toast, so the spinner does not stay up
	 * after a failed lookup.
	 */
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
