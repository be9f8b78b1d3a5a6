package com.melsatec.radio;

import android.content.Context;

/** The user's playback preferences. */
final class PodcastPreferences {

	private PodcastPreferences() {
	}

	/** How remote items are played; streamed unless set otherwise. */
	static PlayerType getPlaybackSource(Context context) {
		// valueOf throws on a stored name that is no PlayerType constant.
		return PlayerType.valueOf(context.getSharedPreferences("com.melsatec.radio.AudioActivity", Context.MODE_PRIVATE)
				.getString("PLAYBACK_SOURCE", PlayerType.STREAM.name()));
	}
}
