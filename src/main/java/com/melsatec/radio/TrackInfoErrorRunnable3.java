package com.melsatec.radio;

import android.widget.Toast;

/**
 * Helper class for posting UI feedback on the main thread when
 * retrieving track info fails.
 */
final class TrackInfoErrorRunnable3 implements Runnable {
	final Radio115591 radio;

	TrackInfoErrorRunnable3(final Radio115591 radio) {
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
