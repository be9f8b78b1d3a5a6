/*
 * Turns the audio service's broadcasts into changes on the activity's views and fields. Every
 * broadcast is ignored unless isPlayingCurrentPlaylist says the service is playing the screen's
 * own playlist. STATE_CHANGED sets the buttons, time, seek bar and position timer for the new
 * state and then redraws the list rows. POSITION_CHANGED moves the seek bar and the time text.
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title, and TRACK_CHANGED leaves everything as it is.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio115684$AudioServiceReceiver extends BroadcastReceiver {

	final Radio115684 radio;

	/**
	 * The activity is passed in at construction so every handler can write its package-visible
	 * fields directly.
	 */
	public Radio115684$AudioServiceReceiver(final Radio115684 activity) {
		super();
		this.radio = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		// A broadcast about some other playlist must not overwrite this screen's title, time or
		// buttons, so everything is gated on the service playing the screen's list.
		if (radio.isPlayingCurrentPlaylist()) {
			if ("com.melsatec.radio.broadcast.STATE_CHANGED".equals(action)) {
				PlayerState state;
				String playerStateExtra = intent
						.getStringExtra("com.melsatec.radio.extra.STATE");
				int playerType = intent
						.getIntExtra("com.melsatec.radio.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws if the STATE extra is missing or is not the name of a
				// PlayerState constant.
				state = PlayerState.valueOf(playerStateExtra);
				switch (state) {
				case Playing:
					radio.updatePlaybackUi();
					radio.updatePlayPauseButtons(true);
					// Playing and Preparing stop the position timer and leave the time visible;
					// only Paused starts the timer again.
					if (radio.positionTimer != null
							&& radio.currentTimeView != null) {
						radio.positionTimer.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					if (radio.positionTimer != null) {
						radio.positionTimer.start();
					}
					break;
				case Stopped:
					// Stopped looks the seek bar up if it is not cached, rewinds it and the time
					// to 0:00, and shows the play button.
					if (radio.seekBar == null) {
						radio.seekBar = (SeekBar) radio
								.findViewById(R.id.seekbar);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTime("0:00");
					radio.updatePlayPauseButtons(false);
					if (radio.positionTimer != null
							&& radio.currentTimeView != null) {
						radio.positionTimer.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it holds real text; a null title or one
					// already equal to the no_track string is left alone.
					if (radio.statusText == null
							|| radio.statusText.equals(radio
									.getString(R.string.no_track))) {
					} else {
						radio.setTrackTitle("");
					}
					break;
				case Preparing:
					// Preparing shows the service's now-playing text and the pause button before
					// audio starts, and resets the position to 0:00.
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					if (radio.positionTimer != null
							&& radio.currentTimeView != null) {
						radio.positionTimer.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setCurrentTime("0:00");
					break;
				default:
					break;
				}
				// Rows are redrawn after every state change so they reflect the new state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.melsatec.radio.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// The position goes to both the seek bar and the time text; without a seek bar
				// only the time text changes.
				if (radio.seekBar != null) {
					final int seekPos = intent.getIntExtra(
							"com.melsatec.radio.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPos);
					radio.setCurrentTime(TextFormats.formatDuration(seekPos));
				} else {
					final int seekPos = intent.getIntExtra(
							"com.melsatec.radio.extra.SEEK_POSITION", 0);
					radio.setCurrentTime(TextFormats.formatDuration(seekPos));
				}
			} else if ("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String trackTitle = intent
						.getStringExtra("com.melsatec.radio.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track string. Real text that arrives while the service
				// is stopped is blanked unless the title is null or already no_track, which
				// matches the Stopped case above.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = radio.getString(R.string.no_track);
				} else {
					if (radio.audioService != null
							&& radio.audioService.getState() == PlayerState.Stopped) {
						if (radio.statusText == null
								|| radio.statusText.equals(radio
										.getString(R.string.no_track))) {
						} else {
							trackTitle = "";
						}
					}
				}
				radio.setTrackTitle(trackTitle);
			} else if ("com.melsatec.radio.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.melsatec.radio.broadcast.ERROR".equals(action)) {
				String errorText = intent
						.getStringExtra("com.melsatec.radio.extra.ERROR_MESSAGE");
				// An error without a message leaves the current title in place.
				if (errorText != null) {
					radio.setTrackTitle(errorText);
				}
			}
		}
		return;
	}
}
