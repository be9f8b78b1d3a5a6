package com.melsatec.radio;

final class TrackInfoRunnableTwo implements Runnable {
	final Radio115577 radio;
	final AudioItem item;

	TrackInfoRunnableTwo(final Radio115577 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio115577.clearTrackInfoTask(radio);
		Radio115577.resetTrackInfoFlags(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = radio.trackInfoAlbum = radio.trackInfoYear = radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUrl();
		Radio115577.refreshTrackInfoView(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
