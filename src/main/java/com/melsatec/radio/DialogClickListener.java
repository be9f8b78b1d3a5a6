package com.melsatec.radio;

import android.content.DialogInterface;

/**
 * Dialog click listener implementation
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
	
	/** Parent Radio activity reference */
	final Radio115575 radio;
	
	/**
	 * Constructor
	 * @param radio Parent Radio activity
	 */
	DialogClickListener(final Radio115575 radio) { this.radio = radio; }
	
	/**
	 * Handle dialog button click
	 * @param dialog The dialog that received the click
	 * @param which The button that was clicked
	 */
	@Override public final void onClick(final DialogInterface dialog, final int which) { radio.showingTrackInfo = false; }
}
