package com.melsatec.radio;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
	final Radio115577 radio;

	BlinkRunnable2(final Radio115577 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			// Each run flips blinkOn, so repeated posts make the time view blink between
			// visible and invisible.
			if (radio.blinkOn)
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			else
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			radio.blinkOn = !radio.blinkOn;
		}
	}
}
