package com.melsatec.radio;

import android.widget.Toast;

/**
 * Runnable for track info error handling
 */
final class TrackInfoErrorRunnable implements Runnable {
	
	/** Parent Radio activity reference */
	final Radio115575 radio;
	
	/**
	 * Constructor
	 * @param radio Parent Radio activity
	 */
	TrackInfoErrorRunnable(final Radio115575 radio) {
		this.radio = radio;
	}
	
	/**
	 * Handle error display
	 */
	@Override
	public final void run() {
		// The loading dialog is removed before the toast so it does not stay up behind the
		// message.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
