package com.melsatec.radio;

import android.app.Activity;

/**
 * Stand-in for the per-screen start-up of the app's add-on SDKs (analytics, ads), which are not
 * part of this build: it does nothing.
 */
final class ActivityBootstrap {

	/**
	 * The constructor is private because the class only holds a static hook and is never
	 * instantiated.
	 */
	private ActivityBootstrap() {
	}

	static void init(Activity activity) {
	}
}
