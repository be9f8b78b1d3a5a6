package com.melsatec.radio;

import android.widget.ScrollView;

/**
 * Helper for scrolling the track info scroll view to the saved
 * scroll position.
 */
final class TrackInfoScrollRestorer implements Runnable {
	final Radio115684 radio;
	final ScrollView scrollView;

	TrackInfoScrollRestorer(final Radio115684 radio, final ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	/**
	 * Posting this after layout lets the saved offset take effect once the view has its content
	 * height.
	 */
	public final void run() {
		// The offset is reset to 0 whenever new info is shown, so fresh info opens at the top.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
