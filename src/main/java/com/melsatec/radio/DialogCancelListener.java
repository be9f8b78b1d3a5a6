package com.melsatec.radio;

import android.content.DialogInterface;

/**
 * Dialog cancel listener implementation
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	
	/** Parent Radio activity reference */
	final Radio115575 radio;
	
	/**
	 * Constructor
	 * @param radio Parent Radio activity
	 */
	DialogCancelListener(final Radio115575 radio) { this.radio = radio; }
	
	/**
	 * Handle dialog cancellation
	 * @param dialog The dialog being cancelled
	 */
	@Override public final void onCancel(final DialogInterface dialog) { radio.showingTrackInfo = false; }
}
