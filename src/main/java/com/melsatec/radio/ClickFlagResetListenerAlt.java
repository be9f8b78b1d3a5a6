/*
 * Clears the showingTrackInfo flag of Radio115593 when any button of its dialog is clicked,
 * whichever button it was.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class ClickFlagResetListenerAlt implements DialogInterface.OnClickListener {
	final Radio115593 radio;

	ClickFlagResetListenerAlt(final Radio115593 radio) {
		this.radio = radio;
	}

	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
