/*
 * For Radio115574, removes dialog 3 first, then shows a long toast saying track info could not be
 * obtained.
 */
package com.melsatec.radio;

import android.widget.Toast;

final class TrackInfoErrorTaskAlt implements Runnable {

	final Radio115574 radio;

	TrackInfoErrorTaskAlt(Radio115574 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);

		Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
