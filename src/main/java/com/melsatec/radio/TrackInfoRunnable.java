package com.melsatec.radio;

final class TrackInfoRunnable implements Runnable {
	final Radio115576 radio;
	final AudioItem item;

	TrackInfoRunnable(final Radio115576 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Radio115576.clearTrackInfoTask(radio);
		Radio115576.resetTrackInfoFlags(radio);
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = radio.trackInfoAlbum = radio.trackInfoYear = radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUrl();
		Radio115576.refreshTrackInfoView(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
