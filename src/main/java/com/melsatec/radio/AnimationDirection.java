package com.melsatec.radio;

/**
 * The direction in which BannerController slides its view away.
 */
public enum AnimationDirection {
	/**
	 * There are only two values, so a switch over them needs no other case.
	 */
	UP,
	DOWN
}
