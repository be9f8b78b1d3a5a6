package com.melsatec.radio;

/** An audio file's tags, and the URL they were read from. */
final class TrackInfo {

	/**
	 * One shared instance, which works because its fields are final.
	 */
	private static final TrackInfo EMPTY = new TrackInfo("", "", "", "");

	private final String artist;
	private final String album;
	private final String year;
	private final String url;

	TrackInfo(String artist, String album, String year, String url) {
		this.artist = artist != null ? artist : "";
		this.album = album != null ? album : "";
		this.year = year != null ? year : "";
		// Only url keeps null as given; the tags become empty instead.
		this.url = url;
	}

	/** The shared result of a failed read. */
	static TrackInfo empty() {
		return EMPTY;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	String getUrl() {
		return url;
	}
}
