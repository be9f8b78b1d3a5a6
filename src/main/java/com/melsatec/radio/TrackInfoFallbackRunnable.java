package com.melsatec.radio;

/**
 * Runnable for track info fallback display
 */
final class TrackInfoFallbackRunnable implements Runnable {
	
	/** Parent Radio activity reference */
	final Radio115575 radio;
	
	/** Associated audio item */
	final AudioItem item;
	
	/**
	 * Constructor
	 * @param radio Parent Radio activity
	 * @param item Associated audio item
	 */
	TrackInfoFallbackRunnable(final Radio115575 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	/**
	 * Handle fallback display of track info
	 */
	@Override
	public final void run() {
		// close the loading dialog before showing the track info dialog
		radio.removeDialog(3);
		radio.gettingTrackInfoItem = null;
		// This handler is called before the fields are filled here, unlike the listeners, which
		// call it after.
		radio.trackInfoTask = null;
		// Only the title and location are known, so every other field is cleared.
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
