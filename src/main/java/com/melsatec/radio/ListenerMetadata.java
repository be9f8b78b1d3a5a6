package com.melsatec.radio;

/**
 * A live station's statistics from its server's status page, and the URL its stream plays from.
 */
final class ListenerMetadata {

	/**
	 * Shared by empty(); LiveInfoCallback tells it apart by identity, so a real read of all zeros
	 * is still shown.
	 */
	private static final ListenerMetadata EMPTY = new ListenerMetadata(0, 0, 0, 0, 0, 0, "", "");

	private final int status;
	private final int currentListeners;
	private final int uniqueListeners;
	private final int peakListeners;
	private final int maxListeners;
	private final int bitrate;
	private final String songTitle;
	/**
	 * For a PLS playlist, the first stream it lists rather than the playlist URL.
	 */
	private final String streamUrl;

	ListenerMetadata(int status, int currentListeners, int uniqueListeners, int peakListeners, int maxListeners, int bitrate,
			String songTitle, String streamUrl) {
		this.status = status;
		this.currentListeners = currentListeners;
		this.uniqueListeners = uniqueListeners;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
		this.streamUrl = streamUrl;
	}

	/** The shared result of a failed read. */
	static ListenerMetadata empty() {
		return EMPTY;
	}

	/** 1 while the station's source is connected, 0 when it is offline. */
	int getStatus() {
		return status;
	}

	boolean isOnline() {
		// Any nonzero status counts as online, not only 1.
		return status != 0;
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	String getSongTitle() {
		return songTitle;
	}

	String getStreamUrl() {
		return streamUrl;
	}
}
