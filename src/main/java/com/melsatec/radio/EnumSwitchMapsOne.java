/*
 * Fills three int tables once, when the class initializes, each indexed by an enum's ordinal and
 * holding a small case number per listed constant.
 */
package com.melsatec.radio;

/* Ordinal lookup tables used by switches over enum values. */
final class EnumSwitchMapsOne {
	/**
	 * Sized by PlaylistStatus: ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3,
	 * and every other status keeps 0.
	 */
	static final int[] $SwitchMap$com$masr$radio$ErrorType = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$masr$radio$PlayerState;
	static final int[] $SwitchMap$com$masr$radio$RepeatMode;

	static {
		// Each store has its own try, so a constant absent at run time throws NoSuchFieldError,
		// leaves its slot at 0 and lets the remaining entries fill.
		try {
			$SwitchMap$com$masr$radio$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$masr$radio$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$masr$radio$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// PlayerState: Preparing 1, Stopped 2, Playing 3, Paused 4; for example the slot at
		// Paused.ordinal() holds 4.
		$SwitchMap$com$masr$radio$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$masr$radio$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$masr$radio$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$masr$radio$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$masr$radio$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		// RepeatMode: OFF 1, ONE_TRACK 2, ALL_TRACKS 3; any other mode reads 0.
		$SwitchMap$com$masr$radio$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$masr$radio$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$masr$radio$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$masr$radio$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
