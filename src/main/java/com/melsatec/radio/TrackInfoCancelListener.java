/*
 * Clears Radio115577's showingTrackInfo when its dialog is cancelled; as a cancel listener it is
 * not called on a plain dismiss.
 */
package com.melsatec.radio;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio115577 radio;

	TrackInfoCancelListener(final Radio115577 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
