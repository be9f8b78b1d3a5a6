package com.melsatec.radio;

/**
 * Fills the track info fields from tag data and opens dialog 2.
 */
final class TrackInfoListenerB implements MetadataListener2 {

	final Radio115591 radio;
	final AudioItem item;

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackinfo) {
		radio.removeDialog(3);
		Radio115591.access$4200(radio);
		radio.trackInfoTitle = item.getTitle();
		// Null track info leaves artist, album and year empty rather than null.
		if (trackinfo != null) {
			radio.trackInfoArtist = trackinfo.getArtist();
			radio.trackInfoAlbum = trackinfo.getAlbum();
			radio.trackInfoYear = trackinfo.getYear();
		} else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio115591.access$4600(radio);
		radio.showingTrackInfo = true;
		Radio115591.access$5000(radio);
		radio.showDialog(2);
	}

	TrackInfoListenerB(Radio115591 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
}
