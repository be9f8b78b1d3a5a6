/*
 * Receives track tags for an item on a Radio115591 screen. It fills the title, tags and
 * description, blanking the tags when the result is null. It clears the pending item and task,
 * resets scrolling to 0 and shows dialog 2.
 */
package com.melsatec.radio;

final class TrackInfoListenerB implements OnTrackInfoListener {

	final Radio115591 radio;
	final AudioItem item;

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		radio.trackInfoTitle = item.getTitle();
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
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}

	TrackInfoListenerB(Radio115591 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
}
