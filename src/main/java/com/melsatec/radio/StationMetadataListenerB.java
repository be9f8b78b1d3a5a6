/*
 * Callback for station metadata requested for an item on a Radio115591 screen. It removes dialog
 * 3, clears the pending item and task, and fills the title and station summary. It blanks the tag
 * fields, resets scrolling to 0 and shows dialog 2.
 */
package com.melsatec.radio;

final class StationMetadataListenerB implements OnMetadataLoadedListener {

	final Radio115591 radio;
	final AudioItem item;

	@Override
	public final void onMetadataLoaded(ListenerMetadata metadata) {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		// Null and the identity-compared empty sentinel both fall back to the item's title with no
		// summary.
		if (metadata != null && metadata != ListenerMetadata.empty())
		{
			String newline = System.getProperty("line.separator");
			// Only a non-empty song title is added, separated from the item title by a blank line.
			if (metadata.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				radio.trackInfoTitle = item.getTitle();
			// Lines: online or offline (any nonzero status counts as online), current and unique
			// listeners, peak, max and bitrate, joined by the platform line separator.
			radio.trackInfoShoutcast = (new StringBuilder())
				.append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline))
				.append(newline)
				.append(radio.getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(newline)
				.append(radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
				.append(newline)
				.append(radio.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
				.append(newline)
				.append(radio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		} else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoTask = null;
		// Shown last, after every field it displays has been written.
		radio.showDialog(2);
	}

	StationMetadataListenerB(Radio115591 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
}
