package com.melsatec.radio;

import android.content.DialogInterface;

/**
 * Helper for clearing the showingTrackInfo flag when the track
 * info dialog is cancelled without a button click (e.g. back key).
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {
	final Radio115684 radio;

	TrackInfoCancelListener2(final Radio115684 radio) {
		this.radio = radio;
	}

	/**
	 * Back-key cancel does not fire the click listener, so the flag is also cleared here to keep
	 * it consistent.
	 */
	public final void onCancel(final DialogInterface dialog) {
		// Together with TrackInfoDismissListener, every way of closing dialog 2 leaves the flag
		// false.
		radio.showingTrackInfo = false;
	}
}
