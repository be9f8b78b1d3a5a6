package com.melsatec.radio;

import android.view.View;

/**
 * Blinks Radio115574's current time view one step per run. With no view yet, blinkOn stays
 * unchanged, so the phase resumes once a view exists.
 */
final class ToggleVisibilityTaskAlt implements Runnable {

	final Radio115574 radio;

	ToggleVisibilityTaskAlt(Radio115574 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.currentTimeView != null) {
			if (this.radio.blinkOn) {
				this.radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.radio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			this.radio.blinkOn = !this.radio.blinkOn;
		}
	}
}
