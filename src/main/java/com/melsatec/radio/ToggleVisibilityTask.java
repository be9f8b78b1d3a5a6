/*
 * One blink step: the time view is shown when blinkOn is set and hidden otherwise, then blinkOn
 * flips so the next run does the opposite.
 */
package com.melsatec.radio;

import android.view.View;

final class ToggleVisibilityTask implements Runnable {

	final Radio115573 radio;

	ToggleVisibilityTask(Radio115573 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.timeCurrentView != null) {
			if (this.radio.blinkOn) {
				this.radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			this.radio.blinkOn = !this.radio.blinkOn;
		}
	}
}
