/*
 * Periodic tick for a Radio115591 screen. It shows the service's position on the seek bar, if
 * present, and as elapsed text formatted by TextFormats. It reposts positionUpdater after 1000 ms
 * while playing.
 */
package com.melsatec.radio;

final class ProgressRunnableB implements Runnable {

	final Radio115591 radio;

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				// With -1, meaning no known position, the text falls back to "0:00".
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setElapsedText(TextFormats.formatDuration(position));
				} else {
					radio.seekBar.setProgress(position);
					radio.setElapsedText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
			} else {
				int position = radio.audioService.getPosition();
				if (position != -1)
					radio.setElapsedText(TextFormats.formatDuration(position));
				else
					radio.setElapsedText("0:00");
				// Without a seek bar, the current-time view is used to schedule the next tick.
				if (radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
			}
		}
	}

	ProgressRunnableB(Radio115591 radio) {
		this.radio = radio;
	}
}
