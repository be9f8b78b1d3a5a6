/*
 * Scrolls the given ScrollView to x 0 and the screen's saved trackInfoScrollY, restoring the
 * track-info scroll position.
 */
package com.melsatec.radio;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {

	final Radio115578 radio;
	final ScrollView messageView;

	@Override
	public final void run() {
		messageView.scrollTo(0, radio.trackInfoScrollY);
	}

	ScrollRunnable2(Radio115578 radio, ScrollView messageView) {
		this.radio = radio;
		this.messageView = messageView;
	}
}
