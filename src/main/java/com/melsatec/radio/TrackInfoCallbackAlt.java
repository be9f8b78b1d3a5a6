/*
 * Handles tags for Radio115574. Artist, album and year come from the tags or become empty, while
 * title and description come from the item. The pending track and task are cleared through the
 * activity's helpers.
 */
package com.melsatec.radio;

final class TrackInfoCallbackAlt implements OnTrackInfoListener {

	final Radio115574 radio;
	final AudioItem item;

	TrackInfoCallbackAlt(Radio115574 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo tags) {
		this.radio.removeDialog(3);

		Radio115574.clearPendingTrack(this.radio);

		this.radio.trackInfoTitle = this.item.getTitle();

		if (tags != null) {
			this.radio.trackInfoArtist = tags.getArtist();
			this.radio.trackInfoAlbum = tags.getAlbum();
			this.radio.trackInfoYear = tags.getYear();
		} else {
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}

		this.radio.trackInfoShoutcast = "";

		this.radio.trackInfoDescription = this.item.getDescription();

		Radio115574.resetTrackInfoScroll(this.radio);

		this.radio.showingTrackInfo = true;

		Radio115574.clearPendingTask(this.radio);

		// Every field is set before dialog 2 is requested.
		this.radio.showDialog(2);
	}
}
