/*
 * Scrolls the given view to x 0 and y trackInfoScrollY of Radio115576, reading the offset when it
 * runs rather than when posted.
 */
package com.melsatec.radio;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	final Radio115576 radio;
	final ScrollView view;

	ScrollRunnable(final Radio115576 radio, final ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
