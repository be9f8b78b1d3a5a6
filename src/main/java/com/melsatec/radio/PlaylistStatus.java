package com.melsatec.radio;

/**
 * The state of a playlist manager's last job, kept in its preferences and sent in its broadcasts.
 */
enum PlaylistStatus {
	/**
	 * Loading, expanding and saving each have their own running, cancelled and error states.
	 */
	UNKNOWN, LOADING, CANCELLED_LOADING, ERROR_LOADING, NOT_FOUND, STALE, FRESH,
	EXPANDING, CANCELLED_EXPANDING, ERROR_EXPANDING, EXPANDED, SAVING, ERROR_SAVING, SAVED
}
