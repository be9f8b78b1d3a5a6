/*
 * Clears the showingTrackInfo flag when a button of the dialog it is attached to is clicked.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {

	final Radio115578 radio;

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		radio.showingTrackInfo = false;
	}

	DialogClickListener2(Radio115578 radio) {
		this.radio = radio;
	}
}
