/*
 * Works as the position ticker for Radio115574. It shows the current position as seek bar progress
 * and as formatted time. While playback continues, it reposts positionUpdater one second later on
 * whichever view exists.
 */
package com.melsatec.radio;

final class ProgressUpdaterAlt implements Runnable {

	final Radio115574 radio;

	ProgressUpdaterAlt(Radio115574 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.audioService != null) {
			if (this.radio.seekBar != null) {
				int pos = this.radio.audioService.getPosition();
				if (pos != -1) {
					this.radio.seekBar.setProgress(pos);

					Radio115574.showCurrentTime(this.radio, Radio115574.formatPosition(pos));
				} else {
					this.radio.seekBar.setProgress(pos);

					Radio115574.showCurrentTime(this.radio, "0:00");
				}

				if (this.radio.audioService.isPlaying())
					this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
			} else {
				// Without a seek bar, timeDisplayEnabled runs before the time text is set, and the
				// current time view carries the repost.
				Radio115574.timeDisplayEnabled();

				int pos = this.radio.audioService.getPosition();
				if (pos != -1) {
					Radio115574.showCurrentTime(this.radio, Radio115574.formatPosition(pos));
				} else {
					Radio115574.showCurrentTime(this.radio, "0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
				}
			}
		}
	}
}
