package com.melsatec.radio;

import java.util.Arrays;
import java.util.List;

/** XSPF playlist files, known by their content types only. */
final class XspfPlaylist {

	/**
	 * A fixed-size list: adding or removing throws UnsupportedOperationException.
	 */
	static final List<String> CONTENT_TYPES = Arrays.asList("application/xspf+xml");
}
