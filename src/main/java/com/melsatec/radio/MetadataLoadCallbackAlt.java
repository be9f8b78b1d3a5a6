/*
 * Fills the Radio115684 track info fields from stream metadata loaded for one AudioItem and opens
 * dialog 2. Dialog 3 and trackInfoItem are dropped first. The title gains the current song title
 * when there is one. The shoutcast field gets a five-line listener summary, or stays empty when
 * there is no metadata. Artist, album and year are blanked, and the scroll offset is reset.
 */
package com.melsatec.radio;

final class MetadataLoadCallbackAlt implements OnMetadataLoadedListener {
	final Radio115684 radio;
	final AudioItem item;

	MetadataLoadCallbackAlt(final Radio115684 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onMetadataLoaded(final ListenerMetadata metadata) {
		radio.removeDialog(3);
		radio.trackInfoItem = null;
		// Null and the shared empty metadata instance, compared by reference, are handled the same
		// way.
		if ((metadata == null) || (metadata == ListenerMetadata.empty())) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			final String NEWLINE = System.getProperty("line.separator");
			// Example: "Station" with song title "Song" becomes "Station", a blank line, then
			// "Song".
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle()
						+ NEWLINE
						+ NEWLINE
						+ metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}

			// Status shows online for any non-zero getStatus(); the remaining lines show listener
			// counts and bitrate through their string resources.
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

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";

		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;
		// Cleared before the dialog is shown, so the finished task is no longer referenced.
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
