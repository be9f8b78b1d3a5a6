/*
 * Refreshes Radio115573's playback position once and reposts itself one second later while the
 * service reports playing, so the loop stops on its own after a pause or stop. It does nothing
 * until audioService is set.
 */
package com.melsatec.radio;

final class ProgressUpdater implements Runnable {

	final Radio115573 radio;

	ProgressUpdater(Radio115573 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.audioService != null) {
			if (this.radio.seekBar != null) {
				int pos = this.radio.audioService.getPosition();
				if (pos != -1) {
					this.radio.seekBar.setProgress(pos);

					this.radio.setTimeText(TextFormats.formatDuration(pos));
				} else {
					// A position of -1 goes to the seek bar unchanged while the text shows 0:00.
					this.radio.seekBar.setProgress(pos);

					this.radio.setTimeText("0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.positionRunnable, 1000L);
				}
			} else {
				// With no seek bar yet, the time view is used to repost the updates.
				int pos = this.radio.audioService.getPosition();
				if (pos != -1) {
					this.radio.setTimeText(TextFormats.formatDuration(pos));
				} else {
					this.radio.setTimeText("0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					this.radio.timeCurrentView.postDelayed(this.radio.positionRunnable, 1000L);
				}
			}
		}
	}
}
