/*
 * Removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.melsatec.radio;

import android.widget.Toast;

final class UnableToastRunnable implements Runnable {

	final Radio115578 radio;

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	UnableToastRunnable(Radio115578 radio) {
		this.radio = radio;
	}
}
