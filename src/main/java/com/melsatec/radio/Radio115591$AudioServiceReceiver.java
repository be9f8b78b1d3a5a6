/*
 * Turns the audio service's broadcasts into updates on the owning activity. State changes set the
 * play/pause buttons, the elapsed-time blink and the title. Position changes move the seek bar and
 * the time, and now-playing text or errors set the title. Every broadcast is ignored unless the
 * service is playing the activity's own playlist. It works directly on the activity's
 * package-visible fields and methods, and the activity registers it in onStart and unregisters it
 * in onStop.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio115591$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio115591 radio;
	
	public Radio115591$AudioServiceReceiver(Radio115591 owner) {
		this.radio = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (radio.isPlayingCurrentPlaylist()) {
			if ("com.melsatec.radio.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.melsatec.radio.extra.STATE");
				intent.getIntExtra("com.melsatec.radio.extra.PLAYER_TYPE", 0);
				// A missing or unknown state name makes valueOf throw, so the extra must hold a
				// PlayerState name.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
					// Preparing shows pause, ends the blink and resets the progress to 0:00.
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						radio.stopBlinking();
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setElapsedText("0:00");
						break;
					case Stopped:
						// onStop nulls the seek bar, so it is looked up again here.
						if (radio.seekBar == null) {
							radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setElapsedText("0:00");
						radio.updatePlayPauseButtons(false);
						radio.stopBlinking();
						// The title is blanked unless it shows the no_track text, so that text
						// stays after a stop.
						if (radio.statusText != null && ! radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					case Playing:
						radio.updatePlaybackUi();
						radio.updatePlayPauseButtons(true);
						radio.stopBlinking();
						break;
					case Paused:
						radio.updatePlayPauseButtons(false);
						// Paused brings back the play button and blinks the elapsed time.
						radio.startBlinking();
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change so they reflect the new state.
				final BaseAdapter pa = (BaseAdapter) radio.getListAdapter();
				if (pa != null) {						
		        	pa.notifyDataSetChanged();
				}
			} else if ("com.melsatec.radio.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					int pos = intent.getIntExtra("com.melsatec.radio.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(pos);
					radio.setElapsedText(TextFormats.formatDuration(pos));
				} else {
					int pos = intent.getIntExtra("com.melsatec.radio.extra.SEEK_POSITION", 0);
					radio.setElapsedText(TextFormats.formatDuration(pos));
				}
			} else if ("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.melsatec.radio.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. Other text becomes empty while the service is
				// stopped and the title is not no_track, so a stopped player keeps a blank title.
				if (text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else {
					if (radio.audioService != null) {
						if (radio.audioService.getState() == PlayerState.Stopped) {
							if (radio.statusText != null && ! radio.statusText.equals(radio.getString(R.string.no_track))) {
								text = "";
							}
						}
					}
				}
				radio.setTrackTitle(text);
			} else if ("com.melsatec.radio.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no handling here
			} else if ("com.melsatec.radio.broadcast.ERROR".equals(action)) {
				String text = intent.getStringExtra("com.melsatec.radio.extra.ERROR_MESSAGE");
				// An error without a message leaves the title as it is.
				if (text != null) {
					radio.setTrackTitle(text);
				}
			}
		} 
    }
	
}
