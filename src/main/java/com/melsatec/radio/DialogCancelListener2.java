/*
 * Clears the showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {

	final Radio115578 radio;

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		radio.showingTrackInfo = false;
	}

	DialogCancelListener2(Radio115578 radio) {
		this.radio = radio;
	}
}
