/*
 * Cancelling the dialog, for example with the back key, clears showingTrackInfo just as the click
 * listener does.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {

	final Radio115573 radio;

	DismissCancelListener(Radio115573 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		this.radio.showingTrackInfo = false;
	}
}
