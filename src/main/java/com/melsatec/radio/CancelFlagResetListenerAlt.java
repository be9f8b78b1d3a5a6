/*
 * Clears the showingTrackInfo flag of Radio115593 whenever the dialog it is registered on is
 * cancelled.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class CancelFlagResetListenerAlt implements DialogInterface.OnCancelListener {
	final Radio115593 radio;

	CancelFlagResetListenerAlt(final Radio115593 radio) {
		this.radio = radio;
	}

	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
