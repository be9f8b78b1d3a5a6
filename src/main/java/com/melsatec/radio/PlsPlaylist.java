/*
 * Turns PLS text into [url, title] pairs: each FileN line gives a url, and the first TitleN line
 * with the same N gives its title.
 */
package com.melsatec.radio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** PLS playlist files: "FileN=url" and "TitleN=title" lines. */
final class PlsPlaylist {

	static final List<String> CONTENT_TYPES = Arrays.asList("audio/x-scpls", "audio/scpls");

	/** The [url, title] pairs in file order; a missing title is empty. */
	static List<String[]> parse(String text) {
		List<String[]> streams = new ArrayList<String[]>();
		for (String line : text.split("\n")) {
			line = line.trim();
			int equals = line.indexOf('=');
			if (equals > 4 && line.regionMatches(true, 0, "File", 0, 4)) {
				streams.add(new String[] { line.substring(equals + 1).trim(), titleOf(text, line.substring(4, equals)) });
			}
		}
		return streams;
	}

	private static String titleOf(String text, String number) {
		for (String line : text.split("\n")) {
			line = line.trim();
			// The '=' right after the number keeps "Title10=" from matching File1.
			if (line.regionMatches(true, 0, "Title" + number + "=", 0, 6 + number.length())) {
				return line.substring(6 + number.length()).trim();
			}
		}
		return "";
	}
}
