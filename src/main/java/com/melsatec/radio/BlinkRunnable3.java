package com.melsatec.radio;

/**
 * Toggles the time view each run to make it blink.
 */
final class BlinkRunnable3 implements Runnable {

	final Radio115578 radio;

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.stateFlag)
				radio.currentTimeView.setVisibility(0);
			else
				radio.currentTimeView.setVisibility(4);
			// The flag flips every run, so visibility alternates between shown and hidden.
			radio.stateFlag = !radio.stateFlag;
		}
	}

	BlinkRunnable3(Radio115578 radio) {
		this.radio = radio;
	}
}
