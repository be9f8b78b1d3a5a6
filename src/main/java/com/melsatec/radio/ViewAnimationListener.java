package com.melsatec.radio;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the view when its slide-out animation ends, so that it does not jump back.
 */
final class ViewAnimationListener implements Animation.AnimationListener {
	private final View view;

	ViewAnimationListener(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE also gives up the view's layout space, unlike INVISIBLE.
		view.setVisibility(View.GONE);
	}

	/**
	 * Repeat and start need nothing; only the end hides the view.
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
