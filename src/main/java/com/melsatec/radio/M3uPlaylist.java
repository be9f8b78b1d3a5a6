package com.melsatec.radio;

import java.util.Arrays;
import java.util.List;

/** M3U playlist files, known by their content types only. */
final class M3uPlaylist {

	/**
	 * Types without parameters, the form hasContentType compares, ignoring case.
	 */
	static final List<String> CONTENT_TYPES = Arrays.asList("audio/x-mpegurl", "audio/mpegurl", "application/x-mpegurl");
}
