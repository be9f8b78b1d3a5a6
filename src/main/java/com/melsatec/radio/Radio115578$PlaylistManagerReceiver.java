/*
 * Applies the playlist manager's broadcasts to the Radio115578 activity. A loaded or expanded
 * playlist replaces the activity's playlist, takes the current repeat and playlist modes, gets the
 * service's current track index carried into it, and is redrawn. A loaded one is also written back
 * through savePlaylist. A failed load (PLAYLIST_NOT_LOADED) makes the activity expand the playlist
 * from its resource arrays. The end of an expansion, or an expansion error, hides the refresh
 * indicator.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio115578$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The activity whose playlist, service reference and list this receiver updates; set once by
     * the constructor.
     */
    final Radio115578 activity;

    public Radio115578$PlaylistManagerReceiver(Radio115578 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true only when the service is bound and either has no playlist or holds one
        // matching the activity's current playlist. Only then is the new playlist pushed into the
        // service a second time below.
        boolean serviceChangeLists = true;
        String action = intent.getAction();
        if("com.melsatec.radio.Radio115578.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Checked against the activity's old playlist, before it is replaced below. A null
            // service also gives false, which keeps the later setPlaylist call from running on a
            // null reference.
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist))
                serviceChangeLists = false;
            // getRepeatMode returns OFF for every call, so a freshly loaded playlist starts with
            // repeat off whatever mode was set before.
            RepeatMode repeatMode = Radio115578.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // Get the loaded playlist.
            Playlist loadedPlaylist = Radio115578_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the activity's playlist and the list exactly
            // as they were.
            if(loadedPlaylist != null)
            {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist carries the service's current index into the new playlist
                // and hands it to the service already; the setPlaylist and syncPlaylist pair below
                // repeats that handoff when the earlier check allowed it.
                Radio115578.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio115578.refreshListFor(this.activity, this.activity.getListView());
                // Sends SAVE for the playlist file, with the activity's playlist published as the
                // manager's current one.
                this.activity.savePlaylist();
                if(serviceChangeLists == true)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                // updateProgress refreshes the time and buttons. A paused service also gets the
                // progress timer started here, as the Paused state of the audio receiver would do.
                Radio115578.isSeekEnabled();
                Radio115578.isTimeShown();
                this.activity.updateProgress();
                if(this.activity.audioService != null && this.activity.isPlayingPlaylist() && (this.activity.audioService.getState() == PlayerState.Paused))
                    Radio115578.startProgressTimer(this.activity);
                Radio115578.isCacheEnabled();
            }
        } else
        if("com.melsatec.radio.Radio115578.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            this.activity.expandPlaylist();
        else
        if("com.melsatec.radio.Radio115578.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same service check as for a loaded playlist. This branch does not call savePlaylist,
            // because the expand request already carries SAVE_AFTER_EXPANDING.
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().matches(this.activity.playlist))
                serviceChangeLists = false;
            RepeatMode repeatMode = Radio115578.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // Get the expanded playlist.
            Playlist loadedPlaylist = Radio115578_PlaylistManager.getCurrentPlaylist();
            // If the manager has no playlist to give back, only the refresh indicator below is
            // affected.
            if(loadedPlaylist != null)
            {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio115578.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio115578.refreshListFor(this.activity, this.activity.getListView());
                if(serviceChangeLists == true)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                Radio115578.isCacheEnabled();
            }
            // Runs whether or not a playlist came back, so every expansion broadcast turns the
            // refresh indicator off.
            this.activity.hideRefreshProgress();
        } else
        if(!"com.melsatec.radio.Radio115578.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.melsatec.radio.Radio115578.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // PLAYLIST_SAVED matches no branch and changes nothing. For ERROR, a missing status
            // leaves the screen alone.
            String errorStatus = intent.getStringExtra("com.melsatec.radio.PlaylistManager.extra.STATUS");
            if(errorStatus != null)
            {
                // PlaylistStatus.valueOf throws for a status name it does not know.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(errorStatus);
                switch(playlistStatus)
                {
                // Only an expansion failure changes the screen: it hides the refresh indicator
                // that expandPlaylist turned on.
                case ERROR_EXPANDING:
                    this.activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
