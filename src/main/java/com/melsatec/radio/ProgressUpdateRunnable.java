/*
 * Reads the audio service's position to move the seek bar and time text, then reposts
 * radio.positionUpdater after 1000 ms while the service is playing, so the updates stop once
 * playback does.
 */
package com.melsatec.radio;

/**
 * Runnable for progress update
 */
final class ProgressUpdateRunnable implements Runnable {
	
	/** Parent Radio activity reference */
	final Radio115575 radio;
	
	/**
	 * Constructor
	 * @param radio Parent Radio activity
	 */
	ProgressUpdateRunnable(final Radio115575 radio) {
		this.radio = radio;
	}
	
	/**
	 * Update playback progress
	 */
	@Override
	public final void run() {
		if(radio.audioService != null) {
			if(radio.seekBar != null) {
				final int progress = radio.audioService.getPosition();
				// A position of -1 is still passed to the seek bar, but the text shows 0:00.
				if(progress != -1) {
					radio.seekBar.setProgress(progress);
					radio.setTimeText(TextFormats.formatDuration(progress));
				} else {
					radio.seekBar.setProgress(progress);
					radio.setTimeText("0:00");
				}
				
				if(radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			} else {
				
				// With no seek bar, currentTimeView carries the repost and is used unchecked, so
				// it must exist while playing.
				final int progress = radio.audioService.getPosition();
				if(progress != -1) {
					radio.setTimeText(TextFormats.formatDuration(progress));
				} else {
					radio.setTimeText("0:00");
				}
				
				if(radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}
}
