/*
 * When the attached dialog is cancelled, cancels the running track-info task with cancel(true),
 * clears the task and pending-item references and removes dialog 3. With no task, nothing happens.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {

	final Radio115578 radio;

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio115578.clearTrackInfoTask(radio);
			Radio115578.clearGettingTrackInfoItem(radio);
			radio.removeDialog(3);
		}
	}

	TaskCancelListener(Radio115578 radio) {
		this.radio = radio;
	}
}
