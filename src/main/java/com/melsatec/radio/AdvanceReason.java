package com.melsatec.radio;

/** Why a playlist moves on: the user asked, or the current track ended. */
enum AdvanceReason {
	/**
	 * The service passes MANUAL for a next command and TRACK_ENDED when a track completes.
	 */
	MANUAL, TRACK_ENDED
}
