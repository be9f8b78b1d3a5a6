/*
 * Fills the Radio115573 screen's track-info fields from a station's statistics and then opens its
 * track-info dialog. Every field is set before showDialog(2) is called, and gettingTrackInfoItem
 * and trackInfoTask are set to null on every call.
 */
package com.melsatec.radio;

final class LiveInfoCallback implements OnMetadataLoadedListener {

	final Radio115573 radio;
	final AudioItem item;

	LiveInfoCallback(Radio115573 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(ListenerMetadata metadata) {
		// Release of the progress window.
		this.radio.removeDialog(3);

		this.radio.gettingTrackInfoItem = null;

		// Build the multiline track info description.
		if ((metadata != null) && (metadata != ListenerMetadata.empty())) {
			// Testing by reference works because LiveInfoTask returns the shared empty() instance
			// on each failure. Such a result takes the else branch and shows no statistics.
			final String nl = System.getProperty("line.separator");

			// Append the metadata text when present.
			if (metadata.getSongTitle().length() > 0) {
				this.radio.trackInfoTitle = this.item.getTitle() + nl + nl + metadata.getSongTitle();
			} else {
				this.radio.trackInfoTitle = this.item.getTitle();
			}

			final StringBuilder builder = new StringBuilder();
			// Any nonzero status reads as online, as in isOnline.
			builder.append((metadata.getStatus() != 0) ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)).append(nl);
			// One format string takes both the current and the unique listener count.
			builder.append(this.radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(nl);
			builder.append(this.radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(nl);
			builder.append(this.radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(nl);
			builder.append(this.radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));

			this.radio.trackInfoShoutcast = builder.toString();
		} else {
			this.radio.trackInfoTitle = this.item.getTitle();

			this.radio.trackInfoShoutcast = "";
		}

		// Populate the other track info fields.
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";

		this.radio.trackInfoDescription = this.item.getDescription();

		this.radio.trackInfoScrollY = 0;

		// Display the track info dialog.
		this.radio.showingTrackInfo = true;

		this.radio.trackInfoTask = null;

		this.radio.showDialog(2);
	}
}
