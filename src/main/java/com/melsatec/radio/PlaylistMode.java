package com.melsatec.radio;

/** Shuffle off or on. */
enum PlaylistMode {
	/**
	 * SEQUENTIAL is shuffle off, SHUFFLE on; Playlist.setPlaylistMode switches between them.
	 */
	SEQUENTIAL, SHUFFLE
}
