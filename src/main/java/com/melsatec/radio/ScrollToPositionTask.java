/*
 * When run, restores the track info scroll view to the saved trackInfoScrollY with the horizontal
 * offset held at 0.
 */
package com.melsatec.radio;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {

	final Radio115573 radio;
	final ScrollView scrollView;

	ScrollToPositionTask(Radio115573 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
}
