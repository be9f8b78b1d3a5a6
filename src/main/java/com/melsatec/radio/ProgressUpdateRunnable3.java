/*
 * Updates the Radio115593 playback position once and, while the service is playing, posts
 * progressUpdater again after 1000 ms, giving a one-second loop that ends once playback stops. A
 * position of -1 is shown as 0:00. With a seek bar, both the bar and the text are updated; without
 * one, only the text is.
 */
package com.melsatec.radio;

/**
 * Helper class for implementing progress updates while playback
 * is active.
 */
final class ProgressUpdateRunnable3 implements Runnable {
	final Radio115593 radio;

	ProgressUpdateRunnable3(final Radio115593 radio) {
		this.radio = radio;
	}

	public final void run() {
		if ((radio.audioService != null)) {
			if (radio.seekBar != null) {
				final int currPosition = radio.audioService.getPosition();
				if (currPosition != -1) {
					radio.seekBar.setProgress(currPosition);
					radio.setTimeText(TextFormats.formatDuration(currPosition));
				} else {
					radio.seekBar.setProgress(currPosition);
					radio.setTimeText("0:00");
				}

				// Handler-based repeat
				if (radio.audioService.isPlaying()) {
					// The reposted runnable is whatever radio.progressUpdater holds, so the loop
					// continues only through that field.
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				}
			} else {
				final int currPosition = radio.audioService.getPosition();

				if (currPosition != -1)
					radio.setTimeText(TextFormats.formatDuration(currPosition));
				else
					radio.setTimeText("0:00");

				// Handler-based repeat
				if (radio.audioService.isPlaying()) {
					// Without a seek bar, the repeat is posted on the current-time view instead.
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}
	}
}
