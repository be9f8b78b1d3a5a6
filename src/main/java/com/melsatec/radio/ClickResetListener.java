/*
 * Clears Radio115576's showingTrackInfo on a click of any button of its dialog, whichever button
 * it was.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {
	final Radio115576 radio;

	ClickResetListener(final Radio115576 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
