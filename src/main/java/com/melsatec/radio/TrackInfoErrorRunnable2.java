/*
 * Removes dialog 3 on Radio115576, then shows a long toast that track info could not be fetched.
 */
package com.melsatec.radio;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
	final Radio115576 radio;

	TrackInfoErrorRunnable2(final Radio115576 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
