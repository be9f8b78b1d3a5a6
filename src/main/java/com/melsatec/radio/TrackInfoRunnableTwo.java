/*
 * Shows track info for one item of Radio115577 without details: it removes dialog 3, clears
 * gettingTrackInfo and the task, takes title and description from the item, empties the other
 * fields, resets scrolling and opens dialog 2.
 */
package com.melsatec.radio;

final class TrackInfoRunnableTwo implements Runnable {
	final Radio115577 radio;
	final AudioItem item;

	TrackInfoRunnableTwo(final Radio115577 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.gettingTrackInfo = null;
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = radio.trackInfoAlbum = radio.trackInfoYear = radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
