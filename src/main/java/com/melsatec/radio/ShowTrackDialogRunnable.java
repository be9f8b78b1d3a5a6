/*
 * Opens dialog 2 of Radio115593 for an AudioItem without lookup data. It drops dialog 3, the
 * pending item and the current task. The title and description come from the item; the tag and
 * stats fields are blanked, and the scroll offset is reset.
 */
package com.melsatec.radio;

/**
 * Helper runnable to show track dialog on the main thread.
 */
final class ShowTrackDialogRunnable implements Runnable {
	final Radio115593 radio;
	final AudioItem item;

	ShowTrackDialogRunnable(final Radio115593 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public void run() {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		radio.currentTask = null;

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
}
