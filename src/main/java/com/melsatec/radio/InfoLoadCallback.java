/*
 * Turns a finished track info lookup for one AudioItem into the Radio115593 track info fields. It
 * drops dialog 3 and the pending item, takes the title and description from the item and the
 * artist, album and year from the TrackInfo, then sets the flag and shows dialog 2.
 */
package com.melsatec.radio;

/**
 * Metadata task callback class for showing the track info
 * dialog with track tags.
 */
final class InfoLoadCallback implements OnTrackInfoListener {
	final Radio115593 radio;
	final AudioItem item;

	InfoLoadCallback(final Radio115593 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onTrackInfo(final TrackInfo info) {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;

		radio.trackInfoTitle = item.getTitle();
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";

		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		// Cleared before the dialog opens, so TaskCancelListenerAlt then finds no task to cancel.
		radio.currentTask = null;
		radio.showDialog(2);
	}
}
