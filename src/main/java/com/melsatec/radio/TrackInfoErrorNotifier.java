/*
 * Fills Radio115684's track-info fields with the item's title and description and empty tags,
 * removes dialog 3 and shows dialog 2, as TrackInfoCallback3 does for a null result.
 */
package com.melsatec.radio;

final class TrackInfoErrorNotifier implements Runnable {

	final Radio115684 radio;
	final AudioItem item;

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	TrackInfoErrorNotifier(Radio115684 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
}
