/*
 * Receives track details for one item of Radio115577, removes dialog 3, clears gettingTrackInfo,
 * fills the track-info fields, resets the scroll position, marks the info as showing and opens
 * dialog 2.
 */
package com.melsatec.radio;

final class TrackInfoCallbackTwo implements OnTrackInfoListener {
	final Radio115577 radio;
	final AudioItem item;

	TrackInfoCallbackTwo(final Radio115577 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo details) {
		radio.removeDialog(3);
		radio.gettingTrackInfo = null;
		radio.trackInfoTitle = item.getTitle();
		// With null details, artist, album and year become empty strings; the shoutcast text is
		// always emptied here.
		if (details != null) {
			radio.trackInfoArtist = details.getArtist();
			radio.trackInfoAlbum = details.getAlbum();
			radio.trackInfoYear = details.getYear();
		} else
			radio.trackInfoArtist = radio.trackInfoAlbum = radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
