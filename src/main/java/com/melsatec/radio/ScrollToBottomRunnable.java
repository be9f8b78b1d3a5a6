/*
 * Scrolls the given view to x 0 and y trackInfoScrollY of Radio115577, read at run time; an offset
 * of 0 gives the top.
 */
package com.melsatec.radio;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
	final Radio115577 radio;
	final ScrollView view;

	ScrollToBottomRunnable(final Radio115577 radio, final ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
