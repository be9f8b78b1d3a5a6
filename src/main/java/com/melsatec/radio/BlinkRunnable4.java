package com.melsatec.radio;

import android.view.View;

/**
 * Helper class for implementing a blinking effect on the
 * current time view.
 */
final class BlinkRunnable4 implements Runnable {
	final Radio115593 radio;

	BlinkRunnable4(final Radio115593 radio) {
		this.radio = radio;
	}

	/**
	 * Each call flips visibility, so a repeating post gives a blink with period twice the post
	 * interval.
	 */
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.blinkOn) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.blinkOn = !radio.blinkOn;
		}
	}
}
