/*
 * For Radio115576, the service position drives the seek bar and time text. radio.positionUpdater
 * is reposted after 1000 ms only while playing, so the loop ends itself when playback stops or no
 * service is bound.
 */
package com.melsatec.radio;

/**
 * Progress runnable for second Radio activity
 */
final class SecondProgressRunnable implements Runnable {
	
	/**
	 * Radio activity instance reference
	 */
	final Radio115576 radio;
	
	/**
	 * Constructor
	 * @param radio Radio activity instance
	 */
	SecondProgressRunnable(final Radio115576 radio) {
		this.radio = radio;
	}
	
	/**
	 * Execute progress runnable
	 */
	@Override
	public final void run() {
		if(radio.audioService != null) {
			if(radio.seekBar != null) {
				final int progress = radio.audioService.getPosition();
				// -1 reaches the seek bar unchanged while the text falls back to 0:00.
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
				
				final int progress = radio.audioService.getPosition();
				if(progress != -1) {
					radio.setTimeText(TextFormats.formatDuration(progress));
				} else {
					radio.setTimeText("0:00");
				}
				
				// timeCurrentView is used without a check here, so it must exist when there is no
				// seek bar.
				if(radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}
}
