/*
 * Turns the audio service's broadcasts into screen updates on the Radio115578 activity it holds. A
 * broadcast has an effect only while the activity's playlist matches the one inside the service,
 * as isPlayingPlaylist reports. A state change sets the play/pause buttons, the progress timer,
 * the seek bar and the title, then redraws the list rows. A position change moves the seek bar and
 * time label, a now-playing change rewrites the title, and an error puts its message in the title.
 * The activity registers this receiver in onStart and unregisters it in onStop, so broadcasts
 * reach it only between those two calls.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio115578$AudioServiceReceiver extends BroadcastReceiver
{

    /**
     * The activity whose fields and package-level static helpers every branch reads and writes;
     * set once by the constructor.
     */
    final Radio115578 activity;

    public Radio115578$AudioServiceReceiver(Radio115578 activity)
    {
        super();
        this.activity = activity;
    }

    /**
     * Runs on the main thread for each broadcast that matches the filter built in onStart. Every
     * branch re-reads the activity's fields, because the service binding and the views can change
     * between broadcasts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about a playlist that does not match this screen's are dropped whole, so
        // playback of another playlist leaves these controls unchanged.
        if(this.activity.isPlayingPlaylist())
        {
            if("com.melsatec.radio.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.melsatec.radio.extra.STATE");
                intent.getIntExtra("com.melsatec.radio.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing, so the sender must always
                // include a valid state name.
                switch(PlayerState.valueOf(state))
                {
                // Preparing shows the service's now-playing text when bound and marks the buttons
                // as playing. It stops the progress timer, which also makes the time label
                // visible, and starts the new track at a seek position and time of 0:00.
                case Preparing:
                    if(this.activity.audioService != null)
                    	Radio115578.showTrackTitle(this.activity, this.activity.audioService.getNowPlayingText());
                    Radio115578.updateButtons(this.activity, true);
                    Radio115578.stopProgressTimer(this.activity);
                    if(this.activity.seekBar != null)
                        this.activity.seekBar.setProgress(0);
                    Radio115578.showCurrentTime(this.activity, "0:00");
                    break;

                // Stopped zeroes the seek bar and time label, shows the play button and stops the
                // progress timer.
                case Stopped:
                    Radio115578.resetProgress(this.activity);
                    Radio115578.updateButtons(this.activity, false);
                    Radio115578.stopProgressTimer(this.activity);
                    // The title is blanked only when it holds something other than the no_track
                    // text, so the no_track placeholder stays on screen after a stop.
                    if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                        Radio115578.showTrackTitle(this.activity, "");
                    break;

                // Playing lets updateProgress write the current position and reschedule
                // progressUpdater every second. Stopping the progress timer leaves the time label
                // visible while the position runs.
                case Playing:
                    Radio115578.isSeekEnabled();
                    Radio115578.isTimeShown();
                    this.activity.updateProgress();
                    Radio115578.updateButtons(this.activity, true);
                    Radio115578.stopProgressTimer(this.activity);
                    break;

                // Paused shows the play button and starts the progress timer; the other states
                // stop it again.
                case Paused:
                	Radio115578.updateButtons(this.activity, false);
                    Radio115578.startProgressTimer(this.activity);
                	break;

                default:
                    break;
                }
                // Every state change redraws all list rows, so rows that depend on the player
                // state follow the new state.
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if(listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            } else
            if("com.melsatec.radio.broadcast.POSITION_CHANGED".equals(action))
            {
                // The position goes to the seek bar unchanged and to the time label formatted by
                // formatTime. Without a seek bar only the label changes.
                if(this.activity.seekBar != null)
                {
                    int position = intent.getIntExtra("com.melsatec.radio.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    Radio115578.showCurrentTime(this.activity, Radio115578.formatTime(position));
                } else
                {
                    Radio115578.isTimeShown();
                    int position = intent.getIntExtra("com.melsatec.radio.extra.SEEK_POSITION", 0);
                    Radio115578.showCurrentTime(this.activity, Radio115578.formatTime(position));
                }
            } else
            if("com.melsatec.radio.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Radio115578.isNowPlayingShown();
                String nowPlayingText = intent.getStringExtra("com.melsatec.radio.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no_track string. Otherwise, when the
                // service is stopped and the title already shows something other than no_track,
                // the title is blanked instead of taking the new text.
                if(nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = this.activity.getString(R.string.no_track);
                else
                if(this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                    nowPlayingText = "";
                Radio115578.showTrackTitle(this.activity, nowPlayingText);
            } else
            if(!"com.melsatec.radio.broadcast.TRACK_CHANGED".equals(action) && "com.melsatec.radio.broadcast.ERROR".equals(action))
            {
                // Only ERROR reaches this block, because TRACK_CHANGED is filtered out by the
                // condition above and changes nothing here. A missing message leaves the title as
                // it was.
                String errorMessage = intent.getStringExtra("com.melsatec.radio.extra.ERROR_MESSAGE");
                if(errorMessage != null)
                    Radio115578.showTrackTitle(this.activity, errorMessage);
            }
        }
    }
}
