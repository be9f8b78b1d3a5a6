/*
 * Toggles the current-time view of Radio115684 between visible and invisible on each run, then
 * flips blinkOn; it does nothing while that view is null.
 */
package com.melsatec.radio;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
	final Radio115684 radio;

	BlinkRunnableAlt(final Radio115684 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.blinkOn) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkOn = !radio.blinkOn;
		}
	}
}
