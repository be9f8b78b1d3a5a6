package com.melsatec.radio;

/**
 * Basic interface for a media stream
 */
public interface MediaControl {

	void stop();

	/**
	 * Reports whether the stream is currently playing.
	 */
	boolean isPlaying();
}
