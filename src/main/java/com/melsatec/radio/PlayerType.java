package com.melsatec.radio;

/**
 * How the service plays remote items; the screens hand the user's preference to the service.
 */
enum PlayerType {
	/**
	 * The only constant, so every preference handed to the service means streaming.
	 */
	STREAM
}
