/*
 * Receives a track's tags for Radio115573 and shows the track info dialog. It removes the progress
 * dialog and fills title, artist, album and year, using empty strings when tags is null. It then
 * clears the stream summary, resets the scroll to the top, marks the dialog shown and drops the
 * finished task.
 */
package com.melsatec.radio;

final class TrackInfoCallback implements OnTrackInfoListener {

	final Radio115573 radio;
	final AudioItem item;

	TrackInfoCallback(Radio115573 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo tags) {
		this.radio.removeDialog(3);

		this.radio.gettingTrackInfoItem = null;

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

		this.radio.trackInfoScrollY = 0;

		this.radio.showingTrackInfo = true;

		this.radio.trackInfoTask = null;

		this.radio.showDialog(2);
	}
}
