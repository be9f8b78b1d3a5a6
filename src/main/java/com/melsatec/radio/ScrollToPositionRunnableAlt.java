/*
 * Scrolls the given ScrollView to the trackInfoScrollY offset of Radio115593, keeping x at 0; the
 * offset is read when the runnable runs, not when it is created.
 */
package com.melsatec.radio;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
	final Radio115593 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnableAlt(final Radio115593 radio, final ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
