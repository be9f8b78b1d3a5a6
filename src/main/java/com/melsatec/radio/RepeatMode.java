/*
 * At a track's end: stop, replay that track, or go on through all tracks.
 */
package com.melsatec.radio;

enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
