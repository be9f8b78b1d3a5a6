/*
 * On cancel, interrupts Radio115574's pending task with cancel(true), clears the pending task and
 * track through the activity's helpers and removes dialog 3. With no pending task it does nothing.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class CancelLoadListenerAlt implements DialogInterface.OnCancelListener {

	final Radio115574 radio;

	CancelLoadListenerAlt(Radio115574 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dlgInterface) {
		if (this.radio.pendingTask != null) {
			this.radio.pendingTask.cancel(true);

			Radio115574.clearPendingTask(this.radio);

			Radio115574.clearPendingTrack(this.radio);

			this.radio.removeDialog(3);
		}
	}
}
