/*
 * Completes the binding between an Audio116148 activity and AudioService. Once connected, it
 * stores the service on the activity, refreshes the seek bar and reconciles the activity's
 * playlist with the service's one. It then sets the play/pause buttons from the service's playing
 * state. Disconnection only clears the bound flag; the stored service reference stays on the
 * activity.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio116148PlayerServiceConnection
        implements ServiceConnection {

    Audio116148PlayerServiceConnection(Audio116148 audio116148) {
        activity = audio116148;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder is cast to ServiceBinder, so the service must hand out that binder type; any
        // other binder throws ClassCastException here.
        activity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        // Only a paused player starts the blinking time here.
        if (activity.audioService.getState() == PlayerState.Paused)
            activity.blinkTicker.start();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // Hand our playlist to the service if it has none, otherwise adopt the service's one
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
            } else if (activity.playlist.matches(playlist)) {
                // Adopting the service's instance makes the activity and the service share one
                // Playlist object, so the adapter follows the service's current index and state.
                // If both lists exist but do not match, neither branch runs and each side keeps
                // its own list.
                activity.playlist = playlist;
                activity.audioService.refreshPlaylist();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // The pending scroll is handled only after the playlist has been reconciled, so it
            // works against the final list.
            if (activity.scrollToCurrentPending) {
                activity.refreshList(activity.getListView());
            }
        }
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceBound = false;
    }

    private final Audio116148 activity;
}
