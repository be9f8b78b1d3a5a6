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

	/**
	 * Shows the dialog with the title and URL only, for items where no tags or metadata are
	 * fetched.
	 */
	public void run() {
		radio.removeDialog(3);
		Radio115593.access$4200(radio);
		Radio115593.access$5000(radio);

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUrl();
		Radio115593.access$4600(radio);
		// The fields are filled before showDialog because dialog 2 reads them when it is built.
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
