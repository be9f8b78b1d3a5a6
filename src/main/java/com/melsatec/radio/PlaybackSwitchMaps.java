/*
 * Holds three lookup arrays that turn an enum constant's ordinal into a small case number for
 * switch dispatch over PlaylistStatus, PlayerState and RepeatMode. Each array is sized to its
 * enum's constant count, and any slot left unassigned keeps 0, which matches no case.
 */
package com.melsatec.radio;

/**
 * Ordinal lookup tables for switch statements over enums
 */
final class PlaybackSwitchMaps {
	static final int[] $SwitchMap$com$masr$radio$PlaylistResult = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$masr$radio$PlayerState;
	static final int[] $SwitchMap$com$masr$radio$RepeatMode;
	
	static {
		// Each store is wrapped so that a constant missing from the enum at run time leaves its
		// slot at 0 instead of failing class initialization; for example, the slot at
		// ERROR_LOADING's ordinal holds 2.
		try {
			$SwitchMap$com$masr$radio$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$masr$radio$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$masr$radio$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
		$SwitchMap$com$masr$radio$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$masr$radio$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$masr$radio$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$masr$radio$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$masr$radio$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch(NoSuchFieldError e) {}
		$SwitchMap$com$masr$radio$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$masr$radio$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$masr$radio$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$masr$radio$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
	}
}
