/*
 * Connects the activity to the audio service. On connect it stores the service taken from the
 * binder and marks it bound, then syncs the seek bar, the ticker, the playlist and the play/pause
 * buttons. On disconnect it only clears the bound flag.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio116132PlayerConnection
        implements ServiceConnection {

    Audio116132PlayerConnection(Audio116132 audio116132) {
        activity = audio116132;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        // Only a paused player starts the blinking time here.
        if (activity.audioService.getState() == PlayerState.Paused)
            activity.progressUpdater.start();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // Hand our playlist to the service if it has none, otherwise adopt the service's one
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
            } else if (activity.playlist.matches(playlist)) {
                // The activity takes the service's own instance, so both now refer to one object.
                activity.playlist = playlist;
                activity.audioService.refreshPlaylist();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // The pending refresh runs only after the playlists are reconciled.
            if (activity.needsPlaylistRefresh) {
                activity.updateListAdapter(activity.getListView());
            }
        }
        // This runs whether or not the playlist block ran.
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // The audioService reference is kept; only the flag drops.
        activity.serviceBound = false;
    }

    private final Audio116132 activity;
}
