/*
 * Holds one view and one animation, fixed at construction, and starts that animation on that view
 * each time run is called.
 */
package com.melsatec.radio;

import android.view.View;
import android.view.animation.Animation;

/**
 * Starts the animation on the view.
 */
final class AnimationStarter implements Runnable {
	private final View view;
	private final Animation animation;

	AnimationStarter(View view, Animation animation) {
		this.view = view;
		this.animation = animation;
	}

	@Override
	public void run() {
		view.startAnimation(animation);
	}
}
