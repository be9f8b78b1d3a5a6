/*
 * Each run flips the current-time view between visible and invisible, so repeated runs make it
 * blink. It does nothing while the view is null.
 */
package com.melsatec.radio;

import android.view.View;

final class BlinkRunnableB implements Runnable {

	final Radio115591 radio;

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

	BlinkRunnableB(Radio115591 radio) {
		this.radio = radio;
	}
}
