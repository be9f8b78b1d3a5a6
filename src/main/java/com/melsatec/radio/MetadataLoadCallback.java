/*
 * Turns stream metadata loaded for one AudioItem into the Radio115593 track info fields, then
 * shows dialog 2. It removes dialog 3 and the pending item first. It builds the title and a
 * multi-line listener summary from the metadata. Artist, album and year are blanked, and the
 * scroll offset is reset.
 */
package com.melsatec.radio;

/**
 * Metadata task callback class for showing the track info
 * dialog with stream metadata.
 */
final class MetadataLoadCallback implements OnMetadataLoadedListener {
	final Radio115593 radio;
	final AudioItem item;

	MetadataLoadCallback(final Radio115593 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onMetadataLoaded(final ListenerMetadata metadata) {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		// Both null and the shared empty instance (compared by identity) mean no metadata: the
		// plain title is used and the summary stays empty.
		if ((metadata == null) || (metadata == ListenerMetadata.empty())) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			final String NEWLINE = System.getProperty("line.separator");
			// Example: item title "Station" with song title "Song" gives "Station", a blank line,
			// then "Song"; an empty song title leaves just "Station".
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle()
						+ NEWLINE
						+ NEWLINE
						+ metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			// Five lines joined by the system line separator: online or offline according to
			// whether getStatus() is non-zero, then current and unique listeners, peak, maximum
			// and bitrate, each formatted through its string resource.
			radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio
					.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline))
					+ NEWLINE
					+ radio.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ NEWLINE
					+ radio.getString(R.string.metadata_peak_listeners, metadata
							.getPeakListeners())
					+ NEWLINE
					+ radio.getString(R.string.metadata_max_listeners, metadata
							.getMaxListeners())
					+ NEWLINE
					+ radio.getString(R.string.metadata_bitrate,
							metadata.getBitrate());
		}

		// Blanked on every path, so tag values from an earlier lookup never appear next to stream
		// data.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";

		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;

		// currentTask is cleared before showDialog, so TaskCancelListenerAlt finds no task to
		// cancel afterwards.
		radio.showingTrackInfo = true;
		radio.currentTask = null;
		radio.showDialog(2);
	}
}
