/*
 * Each run flips the current-time view between visible and invisible, so repeated runs make it
 * blink. It does nothing while the view is null.
 */
package com.melsatec.radio;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

	final Radio115578 radio;

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.blinkOn)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			radio.blinkOn = !radio.blinkOn;
		}
	}

	BlinkRunnable3(Radio115578 radio) {
		this.radio = radio;
	}
}
