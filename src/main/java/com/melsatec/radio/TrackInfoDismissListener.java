package com.melsatec.radio;

import android.content.DialogInterface;

/**
 * Helper for clearing the showingTrackInfo flag when the track
 * info dialog is dismissed by a button click.
 */
final class TrackInfoDismissListener implements DialogInterface.OnClickListener {
	final Radio115684 radio;

	TrackInfoDismissListener(final Radio115684 radio) {
		this.radio = radio;
	}

	/**
	 * Any button clears the flag, since the value of which is ignored.
	 */
	public final void onClick(final DialogInterface dialog, final int which) {
		// TrackInfoCallback3 and TrackInfoErrorNotifier set it true before showing dialog 2.
		radio.showingTrackInfo = false;
	}
}
