/*
 * Applies playback broadcasts from the audio service to the radio activity's screen. Each intent
 * is dispatched by its action. A state change updates the play and pause buttons, seek bar, time
 * text and ticker, then redraws the list. A position change moves the seek bar and time label.
 * Now-playing text and error messages replace the track title. Every update is skipped unless the
 * service is playing the activity's own playlist, so broadcasts about another list leave the
 * screen untouched. The receiver reads and writes the activity's package-visible fields directly.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

public class Radio115575$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Keeps the activity so onReceive can reach its views, fields and service. The activity
     * creates and registers this receiver in onStart and unregisters it in onStop.
     */
    public Radio115575$AudioServiceReceiver(Radio115575 activity)
    {
        super();
        this.radio = activity;
    }

    final Radio115575 radio;

    @Override
    public void onReceive(Context context, Intent reqIntent)
    {
        String action = reqIntent.getAction();
        // only react to updates for the playlist shown here
        if (radio.isPlayingPlaylist())
        {
            PlayerState playerState;
            if ("com.melsatec.radio.broadcast.STATE_CHANGED".equals(action))
            {
                String code = reqIntent.getStringExtra("com.melsatec.radio.extra.STATE");
                reqIntent.getIntExtra("com.melsatec.radio.extra.PLAYER_TYPE",0);
                // The STATE extra must name a PlayerState constant. valueOf throws
                // IllegalArgumentException for an unknown name and NullPointerException when the
                // extra is missing.
                playerState = PlayerState.valueOf(code);
                switch (playerState)
                {
                    case Preparing:
                    {
                        if (radio.audioService != null)
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        // updatePlayPauseButtons itself turns true into false when the service is
                        // not playing this list, so passing true here shows the pause button only
                        // for this activity's playlist.
                        radio.updatePlayPauseButtons(true);
                        PositionTicker updater = radio.timeUpdater;
                        TextView indicator = radio.currentTimeView;
                        if (updater != null && indicator != null)
                        {
                            // Preparing, Stopped and Playing stop the blink and show the time;
                            // Paused starts it.
                            updater.stop();
                            indicator.setVisibility(TextView.VISIBLE);
                        }
                        SeekBar seek = radio.seekBar;
                        if (seek != null)
                            seek.setProgress(0);
                        // Preparing resets the seek bar and time label to zero because a new track
                        // is about to begin.
                        radio.setTimeText("0:00");
                        break;
                    }
                    case Stopped:
                    {
                        SeekBar seek = radio.seekBar;
                        // onStop clears the cached seekBar, so the view is looked up again here to
                        // make sure the reset still reaches it.
                        if (seek == null)
                        {
                            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                            seek = radio.seekBar;
                        }
                        if (seek != null)
                            seek.setProgress(0);
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        PositionTicker updater = radio.timeUpdater;
                        TextView indicator = radio.currentTimeView;
                        if (updater != null && indicator != null)
                        {
                            updater.stop();
                            indicator.setVisibility(TextView.VISIBLE);
                        }
                        // the track was stopped, so clear its title
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                            radio.setTrackTitle("");
                        break;
                    }
                    case Playing:
                    {
                        // updateNowPlaying pulls the title, position and play state from the
                        // service and schedules the next position refresh one second later.
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        PositionTicker updater = radio.timeUpdater;
                        TextView indicator = radio.currentTimeView;
                        if (updater != null && indicator != null)
                        {
                            updater.stop();
                            indicator.setVisibility(TextView.VISIBLE);
                        }
                        break;
                    }
                    case Paused:
                    {
                        // Paused is the only state that starts the ticker. The next Preparing,
                        // Stopped or Playing broadcast stops it again and makes the time view
                        // visible.
                        radio.updatePlayPauseButtons(false);
                        PositionTicker updater = radio.timeUpdater;
                        if (updater != null)
                            updater.start();
                        break;
                    }
                    default:
                        break;
                }
                // Runs after every state, including the default case, so the list rows are rebuilt
                // against the new player state.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.melsatec.radio.broadcast.POSITION_CHANGED".equals(action))
            {
                // SEEK_POSITION defaults to 0 when absent. The time label is updated from it even
                // when no seek bar view is cached.
                SeekBar seek = radio.seekBar;
                if (seek != null)
                {
                    int position = reqIntent.getIntExtra("com.melsatec.radio.extra.SEEK_POSITION",0);
                    seek.setProgress(position);
                    radio.setTimeText(TextFormats.formatDuration(position));
                }
                else
                {
                    int position = reqIntent.getIntExtra("com.melsatec.radio.extra.SEEK_POSITION",0);
                    radio.setTimeText(TextFormats.formatDuration(position));
                }
            }
            else if ("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = reqIntent.getStringExtra("com.melsatec.radio.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no_track string. Non-empty text is blanked
                // only when the service is stopped and the shown title is not already no_track. In
                // every other case the text is shown as sent.
                if (null == text || 0 == text.length())
                    text = radio.getString(R.string.no_track);
                else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped)
                {
                    // the track was stopped, so clear its title
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                        text = "";
                }
                radio.setTrackTitle(text);
            }
            else if ("com.melsatec.radio.broadcast.TRACK_CHANGED".equals(action))
            {
                // nothing to do on a track change
            }
            else if ("com.melsatec.radio.broadcast.ERROR".equals(action))
            {
                // An error broadcast without a message extra leaves the title unchanged.
                String message = reqIntent.getStringExtra("com.melsatec.radio.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
