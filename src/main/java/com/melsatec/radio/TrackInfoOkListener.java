/*
 * Clears Radio115577's showingTrackInfo on a click of any button of its dialog, whichever button
 * was pressed.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio115577 radio;

	TrackInfoOkListener(final Radio115577 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
