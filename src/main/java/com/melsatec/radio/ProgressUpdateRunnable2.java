/*
 * Shows the playback position on Radio115577's seek bar and time text, then reposts
 * positionUpdater after one second while the service is playing, so the loop ends by itself once
 * playback stops.
 */
package com.melsatec.radio;

final class ProgressUpdateRunnable2 implements Runnable {
	final Radio115577 radio;

	ProgressUpdateRunnable2(final Radio115577 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				final int pos = radio.audioService.getPosition();
				if (pos != -1) { // Position known
					radio.seekBar.setProgress(pos);
					radio.setTimeText(TextFormats.formatDuration(pos));
				} else { // Position unknown
					// An unknown position of -1 still goes to the seek bar unchanged.
					radio.seekBar.setProgress(pos);
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
			} else {
				final int pos = radio.audioService.getPosition();
				if (pos != -1) // Position known
					radio.setTimeText(TextFormats.formatDuration(pos));
				else
					// Position unknown
					radio.setTimeText("0:00");
				// Without a seek bar the repost is made through timeCurrentView, which therefore
				// must not be null here.
				if (radio.audioService.isPlaying())
					radio.timeCurrentView.postDelayed(radio.positionUpdater,
							1000L);
			}
		}
	}
}
