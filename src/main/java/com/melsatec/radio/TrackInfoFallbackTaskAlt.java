/*
 * Fills Radio115574's track info dialog from the item alone, after removing the progress dialog
 * and clearing the pending track and task. Tags and summary are left empty and the scroll is
 * reset.
 */
package com.melsatec.radio;

final class TrackInfoFallbackTaskAlt implements Runnable {

	final Radio115574 radio;
	final AudioItem item;

	TrackInfoFallbackTaskAlt(Radio115574 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);

		Radio115574.clearPendingTrack(this.radio);

		Radio115574.clearPendingTask(this.radio);

		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";

		this.radio.trackInfoDescription = this.item.getDescription();

		Radio115574.resetTrackInfoScroll(this.radio);

		this.radio.showingTrackInfo = true;

		this.radio.showDialog(2);
	}
}
