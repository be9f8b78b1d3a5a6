/*
 * Clears Radio115576's showingTrackInfo when its dialog is cancelled; as a cancel listener it is
 * not called on a plain dismiss.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class DismissResetListener implements DialogInterface.OnCancelListener {
	final Radio115576 radio;

	DismissResetListener(final Radio115576 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
