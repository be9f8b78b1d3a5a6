/*
 * Shows dialog 2 with only the item's own title and description after clearing the pending item
 * and task. Other fields are blanked and the scroll offset is set to 0.
 */
package com.melsatec.radio;

final class TrackInfoFallbackRunnableB implements Runnable {

	final Radio115591 radio;
	final AudioItem item;

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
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

	TrackInfoFallbackRunnableB(Radio115591 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
}
