package com.melsatec.radio;

import android.app.Activity;

/**
 * Stand-in for the app's hooks into its analytics SDK, which is not part of this build: the
 * screens report their lifecycle here, and nothing is recorded.
 */
final class ActivityLifecycleHelper {

	/**
	 * The constructor is private because the class is used only through its static hooks.
	 */
	private ActivityLifecycleHelper() {
	}

	static void onCreate(Activity activity) {
	}

	static void onStart(Activity activity) {
	}

	/**
	 * Unlike the other hooks, onRestart receives no activity.
	 */
	static void onRestart() {
	}

	static void onResume(Activity activity) {
	}

	static void onPause(Activity activity) {
	}

	static void onStop(Activity activity) {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}
}
