/*
 * Refreshes the Radio115684 position display each run and reposts progressRunnable after 1000 ms
 * while playback continues. A position of -1 shows as 0:00. The seek bar is updated when it
 * exists, and the repeat is posted on it or, without it, on the current-time view.
 */
package com.melsatec.radio;

final class ProgressUpdateRunnableAlt implements Runnable {
	final Radio115684 radio;

	ProgressUpdateRunnableAlt(final Radio115684 radio) {
		this.radio = radio;
	}

	public final void run() {
		if ((radio.audioService != null)) {
			if (radio.seekBar != null) {
				final int currPosition = radio.audioService.getPosition();
				if (currPosition != -1) {
					radio.seekBar.setProgress(currPosition);
					radio.setCurrentTime(TextFormats.formatDuration(currPosition));
				} else {
					radio.seekBar.setProgress(currPosition);
					radio.setCurrentTime("0:00");
				}

				if (radio.audioService.isPlaying()) {
					// Repeats only through radio.progressRunnable; once isPlaying() is false, no
					// further run is scheduled.
					radio.seekBar.postDelayed(radio.progressRunnable, 1000);
				}
			} else {
				final int currPosition = radio.audioService.getPosition();

				if (currPosition != -1)
					radio.setCurrentTime(TextFormats.formatDuration(currPosition));
				else
					radio.setCurrentTime("0:00");

				if (radio.audioService.isPlaying()) {
					// Same repeat, but posted on the current-time view because there is no seek
					// bar.
					radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
				}
			}
		}
	}
}
