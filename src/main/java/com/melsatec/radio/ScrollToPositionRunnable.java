package com.melsatec.radio;

import android.widget.ScrollView;

/**
 * Runnable for scrolling to saved position
 */
final class ScrollToPositionRunnable implements Runnable {
	
	/** Parent Radio activity reference */
	final Radio115575 radio;
	
	/** ScrollView to scroll */
	final ScrollView scrollView;
	
	/**
	 * Constructor
	 * @param radio Parent Radio activity
	 * @param scrollView ScrollView to scroll
	 */
	ScrollToPositionRunnable(final Radio115575 radio, final ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	/**
	 * Scroll to saved position
	 */
	@Override
	public final void run() {
		// Restores the saved vertical offset; the horizontal offset is always 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
