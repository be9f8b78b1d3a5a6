package com.melsatec.radio;

/**
 * Stand-in for the app's analytics SDK, which is not part of this build: the about dialog starts
 * it, and nothing is recorded.
 */
final class AnalyticsHelper {

	/**
	 * The constructor is private because only the static init is meant to be called.
	 */
	private AnalyticsHelper() {
	}

	static void init() {
	}
}
