/*
 * Holds the same ordinal-to-case tables as EnumSwitchMap in a class of its own. The arrays are
 * indexed by the ordinals of PlaylistStatus, PlayerState and RepeatMode, and each entry gives the
 * case number a switch uses.
 */
package com.melsatec.radio;

final class EnumSwitchMapAlt {

	static final int[] $SwitchMap$com$masr$radio$PlaylistError = new int[PlaylistStatus.values().length];
	/**
	 * Assigned in the static block after the PlaylistError table is filled; Preparing, Stopped,
	 * Playing and Paused map to 1 through 4.
	 */
	static final int[] $SwitchMap$com$masr$radio$PlayerState;
	static final int[] $SwitchMap$com$masr$radio$RepeatMode;

	static {
		try {
			// A NoSuchFieldError from one constant is caught, so the remaining entries are still
			// filled and the failed slot stays 0.
			EnumSwitchMapAlt.$SwitchMap$com$masr$radio$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			EnumSwitchMapAlt.$SwitchMap$com$masr$radio$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			EnumSwitchMapAlt.$SwitchMap$com$masr$radio$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		$SwitchMap$com$masr$radio$PlayerState = new int[PlayerState.values().length];

		try {
			EnumSwitchMapAlt.$SwitchMap$com$masr$radio$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			EnumSwitchMapAlt.$SwitchMap$com$masr$radio$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			EnumSwitchMapAlt.$SwitchMap$com$masr$radio$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		try {
			EnumSwitchMapAlt.$SwitchMap$com$masr$radio$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}

		$SwitchMap$com$masr$radio$RepeatMode = new int[RepeatMode.values().length];

		try {
			// OFF, ONE_TRACK and ALL_TRACKS become 1, 2 and 3; any other RepeatMode stays 0.
			EnumSwitchMapAlt.$SwitchMap$com$masr$radio$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			EnumSwitchMapAlt.$SwitchMap$com$masr$radio$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			EnumSwitchMapAlt.$SwitchMap$com$masr$radio$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
