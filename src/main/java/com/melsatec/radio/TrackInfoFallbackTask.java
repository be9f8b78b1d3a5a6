/*
 * Shows the track info dialog from the item alone. It removes the progress dialog and clears the
 * fetch state, uses the item's title and description, leaves every tag and the summary empty, and
 * scrolls to the top.
 */
package com.melsatec.radio;

final class TrackInfoFallbackTask implements Runnable {

	final Radio115573 radio;
	final AudioItem item;

	TrackInfoFallbackTask(Radio115573 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);

		this.radio.gettingTrackInfoItem = null;

		this.radio.trackInfoTask = null;

		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";

		this.radio.trackInfoDescription = this.item.getDescription();

		this.radio.trackInfoScrollY = 0;

		this.radio.showingTrackInfo = true;

		this.radio.showDialog(2);
	}
}
