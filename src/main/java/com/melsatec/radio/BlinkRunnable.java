package com.melsatec.radio;

import android.view.View;

/**
 * Runnable for UI blink animation
 */
final class BlinkRunnable implements Runnable {
	
	/** Parent Radio activity reference */
	final Radio115575 radio;
	
	/**
	 * Constructor
	 * @param radio Parent Radio activity
	 */
	BlinkRunnable(final Radio115575 radio) {
		this.radio = radio;
	}
	
	/**
	 * Run blink animation
	 */
	@Override
	public final void run() {
		// Each run flips visibility, so repeated posts make the time view blink; nothing happens
		// while it is null.
		if(radio.currentTimeView != null) {
			if(radio.blinkOn) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			// The flag here is used only as the blink phase.
			radio.blinkOn = !radio.blinkOn;
		}
	}
}
