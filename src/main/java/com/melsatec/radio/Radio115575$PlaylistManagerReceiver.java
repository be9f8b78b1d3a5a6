/*
 * Reacts to the playlist manager's broadcasts on behalf of the radio activity. A loaded or
 * expanded playlist is read from the manager's static current playlist and given repeat OFF and
 * the activity's playlist mode. It is then merged with the service's playback position and shown
 * in the list. A failed load starts an expansion, whose result returns later as PLAYLIST_EXPANDED
 * or ERROR. The refresh progress indicator is hidden when expansion ends, with or without an
 * error.
 */
package com.melsatec.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio115575$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * Keeps the activity whose playlist, service and list this receiver updates. The activity
     * registers it in onStart and unregisters it in onStop.
     */
    public Radio115575$PlaylistManagerReceiver(Radio115575 activity)
    {
        super();
        this.radio = activity;
    }

    final Radio115575 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // hand the new list to the service only when it is playing this activity's list
            boolean merge = radio.audioService != null
                && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().matches(radio.playlist));
            // merge was evaluated above while radio.playlist still held the previous list, so the
            // service is compared with the old list. A service with no playlist yet also counts as
            // a match. Repeat is always reset to OFF for a freshly loaded list.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // getCurrentPlaylist returns the list the manager handed over statically. null means
            // there is nothing to apply, and the broadcast is then ignored.
            Playlist loaded = Radio115575_PlaylistManager.getCurrentPlaylist();
            if (null != loaded)
            {
                radio.playlist = loaded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist copies the service's current index and player state into the
                // new list and installs it in the service, unless the service is playing an
                // unrelated list.
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                // A loaded list is sent back for saving right away. The expanded branch below does
                // not save, because expandPlaylist asks the manager to save after expanding.
                radio.savePlaylist();
                if (merge)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }
                radio.updateNowPlaying();
                // If the service is paused on this playlist, the ticker is restarted just as a
                // Paused state broadcast would restart it.
                if (radio.audioService != null)
                {
                    if (radio.isPlayingPlaylist())
                    {
                        if (radio.audioService.getState() == PlayerState.Paused)
                        {
                            if (radio.timeUpdater != null)
                                radio.timeUpdater.start();
                        }
                    }
                }
            }
        }
        else if ("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved list could be loaded, so the list is rebuilt from the resource arrays by
            // expansion.
            radio.expandPlaylist();
        }
        else if ("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Evaluated before radio.playlist is replaced, as in the loaded branch.
            boolean merge = radio.audioService != null
                && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist loaded = Radio115575_PlaylistManager.getCurrentPlaylist();
            if (null != loaded)
            {
                radio.playlist = loaded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                if (merge)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }
            }
            // Runs even when no playlist was handed over, so the progress indicator started by
            // expandPlaylist always ends here.
            radio.hideRefreshProgress();
        }
        else if ("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // nothing to do once the playlist is saved
        }
        else if ("com.melsatec.radio.Radio115575.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // STATUS must name a PlaylistStatus constant or valueOf throws. Only ERROR_EXPANDING
            // has any effect: it hides the refresh progress.
            String code = intent.getStringExtra("com.melsatec.radio.PlaylistManager.extra.STATUS");
            if (null != code)
            {
                PlaylistStatus errorStatus = PlaylistStatus.valueOf(code);
                switch (errorStatus)
                {
                    case ERROR_EXPANDING:
                    {
                        radio.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }

        }
    }

}
