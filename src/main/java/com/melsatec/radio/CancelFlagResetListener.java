package com.melsatec.radio;

import android.content.DialogInterface;

/**
 * Helper for clearing the showingTrackInfo flag when the track
 * info dialog is cancelled without a button click (e.g. back key).
 */
final class CancelFlagResetListener implements DialogInterface.OnCancelListener {
	final Radio115591 radio;

	CancelFlagResetListener(final Radio115591 radio) {
		this.radio = radio;
	}

	/**
	 * Back-key cancel does not fire the click listener, so the flag is also cleared here to keep
	 * it consistent.
	 */
	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
