/*
 * Periodic tick for a Radio115578 screen. It shows the service's playback position on the seek
 * bar, if one exists, and in the current-time text. It reposts progressUpdater one second later
 * while playback continues.
 */
package com.melsatec.radio;

final class ProgressRunnable implements Runnable {

	final Radio115578 radio;

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				// A position of -1 means none is known; the text shows "0:00", though the seek bar
				// still receives -1.
				if (position != -1) {
					radio.seekBar.setProgress(position);
					Radio115578.showCurrentTime(radio, Radio115578.formatTime(position));
				} else {
					radio.seekBar.setProgress(position);
					Radio115578.showCurrentTime(radio, "0:00");
				}
				// Reposting only while playing ends the loop on pause or stop.
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
			} else {
				Radio115578.isTimeShown();
				int position = radio.audioService.getPosition();
				if (position != -1)
					Radio115578.showCurrentTime(radio, Radio115578.formatTime(position));
				else
					Radio115578.showCurrentTime(radio, "0:00");
				if (radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
			}
		}
	}

	ProgressRunnable(Radio115578 radio) {
		this.radio = radio;
	}
}
