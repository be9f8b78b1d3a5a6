/*
 * Lookup tables that turn enum ordinals into small case numbers for switch statements. They cover
 * PlaylistStatus errors (1 to 3), PlayerState (1 to 4) and RepeatMode (1 to 3). All three arrays
 * are filled once, in the static initializer.
 */
package com.melsatec.radio;

final class EnumSwitchMapB {

	/**
	 * Sized by PlaylistStatus.values(), so every constant not listed below maps to 0, the default
	 * case.
	 */
	static final int $SwitchMap$com$masr$radio$PlaylistError[] = new int[PlaylistStatus.values().length];
	static final int $SwitchMap$com$masr$radio$PlayerState[];
	static final int $SwitchMap$com$masr$radio$RepeatMode[];

	static  {
		// Each assignment catches NoSuchFieldError, so a constant missing at run time leaves its
		// slot 0 instead of failing class initialization. Example: Stopped maps to 2 in the player
		// table.
		try {
			$SwitchMap$com$masr$radio$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$masr$radio$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$masr$radio$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
		$SwitchMap$com$masr$radio$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$masr$radio$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$masr$radio$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$masr$radio$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$masr$radio$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) { }
		$SwitchMap$com$masr$radio$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$masr$radio$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$masr$radio$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try {
			$SwitchMap$com$masr$radio$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
	}
}
