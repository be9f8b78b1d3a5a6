/*
 * Receives track tags for an item on a Radio115578 screen. It removes dialog 3 and clears the
 * pending item, then fills the title, tags and description. It resets scrolling, clears the task
 * reference and shows dialog 2.
 */
package com.melsatec.radio;

final class TrackInfoListener2 implements OnTrackInfoListener {

	final Radio115578 radio;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);
		Radio115578.clearGettingTrackInfoItem(radio);
		radio.trackInfoTitle = item.getTitle();
		// A null result blanks artist, album and year, while title and description still come from
		// the item.
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio115578.resetTrackInfoScrollY(radio);
		radio.showingTrackInfo = true;
		Radio115578.clearTrackInfoTask(radio);
		radio.showDialog(2);
	}

	TrackInfoListener2(Radio115578 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
}
