/*
 * When its dialog is cancelled, cancels the current task of Radio115593 with interruption, clears
 * the task and pending item, and removes dialog 3; with no task, it does nothing.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class TaskCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Radio115593 radio;

	TaskCancelListenerAlt(final Radio115593 radio) {
		this.radio = radio;
	}

	public final void onCancel(final DialogInterface dialog) {
		if (radio.currentTask != null) {
			radio.currentTask.cancel(true);
			radio.currentTask = null;
			radio.pendingTrackItem = null;
			radio.removeDialog(3);
		}
	}
}
