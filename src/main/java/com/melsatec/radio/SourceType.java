package com.melsatec.radio;

/**
 * The kind of an audio item. The names, in lower case, are the values of the
 * RadioNNNNNN_track_types arrays: "uri" a remote audio file, "stream" a live stream, "asset" a
 * file packaged under assets/&lt;playlist folder&gt;/, "playlist" a remote playlist file that the
 * playlist manager expands into its streams.
 */
enum SourceType {
	URI, STREAM, ASSET, PLAYLIST;

	boolean isLive() {
		// Only STREAM is live; SetRingtoneService refuses live items.
		return this == STREAM;
	}

	/** The type of a track_types value; an unknown value is a remote file. */
	static SourceType fromTrackType(String type) {
		for (SourceType sourceType : values()) {
			// Ignores case, so "Stream" matches STREAM; null matches nothing and gives URI.
			if (sourceType.name().equalsIgnoreCase(type)) {
				return sourceType;
			}
		}
		return URI;
	}
}
