/*
 * Shows dialog 2 with only the item's own title and description, once pending track-info state is
 * cleared. Artist, album, year and station fields are blanked, and scrolling is reset.
 */
package com.melsatec.radio;

final class TrackInfoFallbackRunnable2 implements Runnable {

	final Radio115578 radio;
	final AudioItem item;

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio115578.clearGettingTrackInfoItem(radio);
		Radio115578.clearTrackInfoTask(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio115578.resetTrackInfoScrollY(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	TrackInfoFallbackRunnable2(Radio115578 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
}
