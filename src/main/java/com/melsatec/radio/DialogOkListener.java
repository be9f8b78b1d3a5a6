/*
 * A click handled here clears showingTrackInfo, so the activity stops treating the track info
 * dialog as shown.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {

	final Radio115573 radio;

	DialogOkListener(Radio115573 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		this.radio.showingTrackInfo = false;
	}
}
