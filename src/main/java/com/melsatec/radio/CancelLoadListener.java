/*
 * On cancelling the progress dialog, interrupts a running track-info task, clears it and the item
 * being fetched, and removes dialog 3. Without a task it does nothing.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {

	final Radio115573 radio;

	CancelLoadListener(Radio115573 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dlgInterface) {
		if (this.radio.trackInfoTask != null) {
			this.radio.trackInfoTask.cancel(true);

			this.radio.trackInfoTask = null;

			this.radio.gettingTrackInfoItem = null;

			this.radio.removeDialog(3);
		}
	}
}
