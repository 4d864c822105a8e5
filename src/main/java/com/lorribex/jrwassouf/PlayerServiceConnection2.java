/*
 * Wires an Audio116137 to the player service on bind: it stores the service, refreshes the seek
 * bar, starts the progress ticker when paused, then reconciles the activity's and service's
 * playlists and finally updates the play and pause buttons. A disconnect only clears serviceBound.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio116137
            activity;

    PlayerServiceConnection2(
            Audio116137 audioActivity) {
        activity = audioActivity;
    }

    public final void onServiceConnected(ComponentName className,
            IBinder service) {
        activity.audioService = (AudioService)
                ((ServiceBinder) service).getService();
        // Flag and reference are set before the UI updates below, which read audioService.
        activity.serviceBound = true;
        activity.updateSeekBar();
        // Only the Paused state starts the ticker; other states leave it as it is.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.progressTicker.start();
        }
        // With no activity playlist the reconcile is skipped, but the buttons are still updated
        // below.
        if (activity.playlist != null
                && activity.audioService != null) {
            Playlist playlist = activity.audioService
                    .getPlaylist();
            // A non-empty service playlist replaces the activity's one when it matches, and the
            // adapter is repointed to it.
            if (playlist != null && playlist.size() != 0) {
                // A service playlist that does not match is left alone: the activity keeps its own
                // list and nothing is pushed to the service.
                if (activity.playlist
                        .matches(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService
                            .refreshPlaylist();
                    PlaylistAdapter listAdapter =
                            (PlaylistAdapter) activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // When the service playlist is missing or empty, it is seeded from the activity's
                // playlist.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
            }
            // The list refresh runs after the playlists are reconciled, so it sees the playlist
            // now in use.
            if (activity.needsRefresh) {
                activity.refreshList(activity.getListView());
            }
        }
        // Runs even when the playlist step was skipped, so the buttons reflect isPlaying after
        // every connect.
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
    }

    public final void onServiceDisconnected(ComponentName arg0) {
        activity.serviceBound = false;
    }
}
