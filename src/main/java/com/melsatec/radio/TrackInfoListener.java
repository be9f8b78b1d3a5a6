package com.melsatec.radio;

/**
 * Metadata listener for track info
 */
final class TrackInfoListener implements OnTrackInfoListener {
	
	/** Parent Radio activity reference */
	final Radio115575 radio;
	
	/** Associated audio item for this listener */
	final AudioItem item;
	
	/**
	 * Constructor
	 * @param radio Parent Radio activity
	 * @param item Associated audio item
	 */
	TrackInfoListener(final Radio115575 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	/**
	 * Handle track info retrieval
	 * @param track Track info
	 */
	@Override
	public final void onTrackInfo(final TrackInfo track) {
		// close the loading dialog before showing the track info dialog
		radio.removeDialog(3);
		radio.gettingTrackInfoItem = null;
		
		// The item title is always shown; the other fields come from the track when present.
		radio.trackInfoTitle = item.getTitle();
		if(track != null) {
			radio.trackInfoArtist = track.getArtist();
			radio.trackInfoAlbum = track.getAlbum();
			radio.trackInfoYear = track.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Stream statistics are cleared because this path has no listener metadata.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		// The flag is cleared again by the dialog's cancel or click listener.
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
