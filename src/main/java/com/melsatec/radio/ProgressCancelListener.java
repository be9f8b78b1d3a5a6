/*
 * When its dialog is cancelled, interrupts the running track-info task, clears it and
 * gettingTrackInfo, and removes dialog 3; with no task it does nothing.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio115577 radio;

	ProgressCancelListener(final Radio115577 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.gettingTrackInfo = null;
			radio.removeDialog(3);
		}
	}
}
