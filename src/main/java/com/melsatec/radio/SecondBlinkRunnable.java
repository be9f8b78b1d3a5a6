package com.melsatec.radio;

import android.view.View;

/**
 * Blink runnable for second Radio activity
 */
final class SecondBlinkRunnable implements Runnable {
	
	/**
	 * Radio activity instance reference
	 */
	final Radio115576 radio;
	
	/**
	 * Constructor
	 * @param radio Radio activity instance
	 */
	SecondBlinkRunnable(final Radio115576 radio) {
		this.radio = radio;
	}
	
	/**
	 * Execute blink runnable
	 */
	@Override
	public final void run() {
		// Each run flips visibility, so repeated posts make the time view blink; nothing happens
		// while it is null.
		if(radio.timeCurrentView != null) {
			if(radio.blinkOn) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			// In this runnable the flag is used only as the blink phase.
			radio.blinkOn = !radio.blinkOn;
		}
	}
}
