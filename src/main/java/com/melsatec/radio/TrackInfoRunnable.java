/*
 * Shows track info for one item of Radio115576 without any lookup: it removes dialog 3, clears the
 * pending item and task, takes title and description from the item, empties the other fields,
 * resets scrolling and opens dialog 2.
 */
package com.melsatec.radio;

final class TrackInfoRunnable implements Runnable {
	final Radio115576 radio;
	final AudioItem item;

	TrackInfoRunnable(final Radio115576 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = radio.trackInfoAlbum = radio.trackInfoYear = radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
