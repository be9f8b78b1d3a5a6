package com.melsatec.radio;

import android.content.DialogInterface;

/**
 * Track load cancel listener
 */
final class TrackLoadCancelListener implements DialogInterface.OnCancelListener {
	
	/** Parent Radio activity reference */
	final Radio115575 radio;
	
	/**
	 * Constructor
	 * @param radio Parent Radio activity
	 */
	TrackLoadCancelListener(final Radio115575 radio) {
		this.radio = radio;
	}
	
	/**
	 * Handle dialog cancellation
	 * @param dialog The dialog being cancelled
	 */
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// Nothing happens when no lookup task exists; otherwise it is interrupted, cleaned up and
		// the loading dialog removed.
		if(radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.trackInfoTask = null;
			radio.gettingTrackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
