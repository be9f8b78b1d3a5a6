/*
 * Handles metadata loaded for one item of Radio115577: it removes dialog 3, clears
 * gettingTrackInfo, builds the title and listener statistics text, empties the remaining fields,
 * resets the scroll position and opens dialog 2.
 */
package com.melsatec.radio;

final class MetadataCallback2 implements OnMetadataLoadedListener {
	final Radio115577 radio;
	final AudioItem item;

	MetadataCallback2(final Radio115577 radio, final AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final ListenerMetadata metadata) {
		radio.removeDialog(3);
		radio.gettingTrackInfo = null;
		// Null metadata, or the shared empty instance compared by identity, falls back to the
		// plain item title and an empty statistics text.
		if (metadata != null && metadata != ListenerMetadata.empty()) {
			final String nl = System.getProperty("line.separator");
			// A non-empty song title follows a blank line, e.g. "Station" + nl + nl + "Song".
			if (metadata.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + nl + nl
						+ metadata.getSongTitle();
			else
				radio.trackInfoTitle = item.getTitle();
			// Any non-zero status reads as online; five lines are joined with the platform line
			// separator.
			radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio
					.getString(R.string.metadata_status_online) : radio
					.getString(R.string.metadata_status_offline))
					+ nl
					+ radio.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(),
							metadata.getUniqueListeners())
					+ nl
					+ radio.getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())
					+ nl
					+ radio.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())
					+ nl
					+ radio.getString(R.string.metadata_bitrate,
							metadata.getBitrate());
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Metadata never supplies artist, album or year, so both branches leave these empty.
		radio.trackInfoArtist = radio.trackInfoAlbum = radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
