/*
 * Removes dialog 3 of Radio115593 and shows a long toast saying the track info could not be
 * retrieved.
 */
package com.melsatec.radio;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt implements Runnable {
	final Radio115593 radio;

	TrackInfoErrorRunnableAlt(final Radio115593 radio) {
		this.radio = radio;
	}

	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
