package com.melsatec.radio;

/**
 * Listener for metadata dialog callbacks
 */
final class MetadataDialogListener implements OnMetadataLoadedListener {
	
	/** Parent Radio activity reference */
	final Radio115575 radio;
	
	/** Associated audio item */
	final AudioItem item;
	
	/**
	 * Constructor
	 * @param radio Parent Radio activity
	 * @param item Associated audio item
	 */
	MetadataDialogListener(final Radio115575 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	/**
	 * Handle metadata callback
	 * @param lm Listener metadata object
	 */
	@Override
	public final void onMetadataLoaded(final ListenerMetadata lm) {
		// close the loading dialog before showing the track info dialog
		radio.removeDialog(3);
		radio.gettingTrackInfoItem = null;
		
		// No metadata, or the shared empty instance, shows just the item title and no stream
		// statistics.
		if(lm == null || lm == ListenerMetadata.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			// Song title goes under the item title after one blank line, such as "Station", blank
			// line, "Song".
			final String sep = System.getProperty("line.separator");
			if(lm.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + sep + sep + lm.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Status 0 reads as offline and any other value as online, then one line each for
			// listeners, peak, maximum and bitrate.
			radio.trackInfoShoutcast =
				(lm.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
				+ sep + radio.getString(R.string.metadata_current_listeners, Integer.valueOf(lm.getCurrentListeners()), Integer.valueOf(lm.getUniqueListeners()))
				+ sep + radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(lm.getPeakListeners()))
				+ sep + radio.getString(R.string.metadata_max_listeners, Integer.valueOf(lm.getMaxListeners()))
				+ sep + radio.getString(R.string.metadata_bitrate, Integer.valueOf(lm.getBitrate()));
		}
		
		// Metadata carries no artist, album or year, so these are cleared and not left over from a
		// previous track.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		// The flag is set before the dialog is shown; the cancel and click listeners clear it
		// again.
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
