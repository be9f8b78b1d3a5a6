package com.melsatec.radio;

import android.content.DialogInterface;

/**
 * Helper for clearing the showingTrackInfo flag when the track
 * info dialog is dismissed by a button click.
 */
final class ClickFlagResetListener implements DialogInterface.OnClickListener {
	final Radio115591 radio;

	ClickFlagResetListener(final Radio115591 radio) {
		this.radio = radio;
	}

	/**
	 * Any button clears the flag, since the value of which is ignored.
	 */
	public final void onClick(final DialogInterface dialog, final int which) {
		radio.showingTrackInfo = false;
	}
}
