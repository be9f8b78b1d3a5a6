package com.melsatec.radio;

import java.util.Arrays;
import java.util.List;

/** ASX playlist files, known by their content types only. */
final class AsxPlaylist {

	static final List<String> CONTENT_TYPES = Arrays.asList("video/x-ms-asf", "audio/x-ms-asx");
}
