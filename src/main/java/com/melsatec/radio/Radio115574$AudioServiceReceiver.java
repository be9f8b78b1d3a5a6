/*
 * Turns the audio service's broadcasts into updates of the activity's play and pause buttons,
 * title, time display and list. Every broadcast is ignored unless the activity's playlist matches
 * the one the service holds, so a service playing another list leaves this screen alone. State
 * changes drive the buttons, the blinking and the reset of the time display. Position, now-playing
 * text and error broadcasts each update one view through the activity's static helpers.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio115574$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose views this receiver updates; set once by the constructor, which onStart calls
	 * just before registering the receiver.
	 */
	final Radio115574 activity;

	public Radio115574$AudioServiceReceiver(Radio115574 radio) {
		super();
		
		this.activity = radio;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		final Radio115574 radio = activity;
		String action = intent.getAction();
		// isPlayingThisPlaylist is false while the service is not bound, so broadcasts that arrive
		// before the connection is made are dropped.
		if (radio.isPlayingThisPlaylist()) {
			if ("com.melsatec.radio.broadcast.STATE_CHANGED".equals(action)) {
				String extra = intent.getStringExtra("com.melsatec.radio.extra.STATE");
				intent.getIntExtra("com.melsatec.radio.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the name of a PlayerState constant; valueOf throws for
				// null or for any other text.
				switch (PlayerState.valueOf(extra)) {
				// Stopped clears the seek bar and the time, shows the play button, and blanks the
				// title unless it already shows the no_track text.
				case Stopped:
					Radio115574.resetProgress(radio);
					Radio115574.showPlayPause(radio, false);
					Radio115574.stopBlinking(radio);
					if ((radio.statusText != null)
							&& (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
						Radio115574.showTrackTitle(radio, "");
					}
					break;
				case Playing:
					Radio115574.seekBarEnabled();
					Radio115574.timeDisplayEnabled();
					radio.updatePlaybackUi();
					Radio115574.showPlayPause(radio, true);
					Radio115574.stopBlinking(radio);
					break;
				// Paused shows the play button and starts the timer that blinks the time display.
				case Paused:
					Radio115574.showPlayPause(radio, false);
					Radio115574.startBlinking(radio);
					break;
				// Preparing shows the new track's text at once and rewinds the seek bar and the
				// time to zero.
				case Preparing:
					if (radio.audioService != null) {
						Radio115574.showTrackTitle(radio, radio.audioService.getNowPlayingText());
					}
					Radio115574.showPlayPause(radio, true);
					Radio115574.stopBlinking(radio);
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					Radio115574.showCurrentTime(radio, "0:00");
					break;
				default:
					break;
				}
				// The list is redrawn after every state change, whichever case ran.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.melsatec.radio.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// Without a seek bar only the time text is updated. A missing position extra reads
				// as 0 and is formatted by formatPosition.
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.melsatec.radio.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					Radio115574.showCurrentTime(radio, Radio115574.formatPosition(position));
				} else {
					Radio115574.timeDisplayEnabled();
					int position = intent.getIntExtra("com.melsatec.radio.extra.SEEK_POSITION", 0);
					Radio115574.showCurrentTime(radio, Radio115574.formatPosition(position));
				}
			} else if ("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				Radio115574.nowPlayingTextEnabled();
				String text = intent.getStringExtra("com.melsatec.radio.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to no_track. A non-empty text is replaced by
				// an empty one while the service is stopped and the title already shows something
				// other than no_track.
				if ((text == null) || (text.length() == 0)) {
					text = radio.getString(R.string.no_track);
				} else if ((radio.audioService != null)
						&& (radio.audioService
								.getState() == PlayerState.Stopped)
						&& (radio.statusText != null)
						&& (!radio.statusText.equals(radio.getString(R.string.no_track)))) {
					text = "";
				}
				Radio115574.showTrackTitle(radio, text);
			} else if (!"com.melsatec.radio.broadcast.TRACK_CHANGED".equals(action)
					&& "com.melsatec.radio.broadcast.ERROR".equals(action)) {
				// TRACK_CHANGED is registered in onStart but gets no handling here. Only ERROR
				// shows its message, and a missing message leaves the title as it was.
				String extra = intent.getStringExtra("com.melsatec.radio.extra.ERROR_MESSAGE");
				if (extra != null) {
					Radio115574.showTrackTitle(radio, extra);
				}
			}
		}
	}
}
