package com.melsatec.radio;

/**
 * Second metadata listener for audio metadata callbacks
 */
final class SecondMetadataListener implements OnMetadataLoadedListener {
	
	/**
	 * Radio activity instance reference
	 */
	final Radio115576 radio;
	
	/**
	 * Audio item reference
	 */
	final AudioItem item;
	
	/**
	 * Constructor
	 * @param radio Radio activity instance
	 * @param item Associated audio item
	 */
	SecondMetadataListener(final Radio115576 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	/**
	 * Callback for metadata retrieval completion
	 * @param metadata Listener metadata object
	 */
	@Override
	public final void onMetadataLoaded(final ListenerMetadata metadata) {
		// Remove loading dialog
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		
		// Handle metadata result
		if(metadata == null || metadata == ListenerMetadata.empty()) {
			// Fallback to basic track info
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			// Format metadata information
			final String separator = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0) {
				// Song title goes under the item title after a blank line; an empty song title
				// adds nothing.
				radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			
			// Format streaming stats
			radio.trackInfoShoutcast = 
				(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + 
				separator + radio.getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + 
				separator + radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())) + 
				separator + radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())) + 
				separator + radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()));
		}
		
		// Set default values
		radio.trackInfoArtist = "";
		// Listener metadata has no album or year, so older values are cleared.
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		// Set before the dialog shows; the dialog's cancel and click listeners reset it.
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
