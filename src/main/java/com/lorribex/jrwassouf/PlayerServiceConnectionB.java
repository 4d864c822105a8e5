/*
 * Connects an Audio116138 to the player service: on bind it stores the service, refreshes the
 * playback controls, starts blinking when paused, reconciles the playlists and then sets the play
 * and pause buttons. Losing the connection only clears serviceBound.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection {
    final Audio116138
            activity;

    PlayerServiceConnectionB(
            Audio116138 audioActivity) {
        activity = audioActivity;
    }

    public final void onServiceConnected(ComponentName className,
            IBinder service) {
        activity.audioService = (AudioService)
                ((ServiceBinder) service).getService();
        // Set before the control refresh, which reads the service through the activity.
        activity.serviceBound = true;
        activity.refreshPlaybackControls();
        // Blinking starts only in the Paused state; playing or stopped states leave it off here.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startBlinking();
        }
        // A null activity playlist skips the reconcile; the buttons are updated regardless.
        if (activity.playlist != null
                && activity.audioService != null) {
            Playlist playlist = activity.audioService
                    .getPlaylist();
            // A non-empty service playlist that matches the activity's one replaces it, and the
            // adapter is repointed to it.
            if (playlist != null && playlist.size() != 0) {
                // If the playlists do not match, neither side is changed and the activity keeps
                // its own list.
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
                // playlist, which it then takes up.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
            }
            // When autoStartPending is set, the list and controls are refreshed after the
            // reconcile so they reflect the playlist now shared with the service.
            if (activity.autoStartPending) {
                activity.refreshList(activity.getListView());
                activity.refreshPlaybackControls();
            }
        }
        // Runs on every connect, including when the playlist step was skipped.
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
    }

    public final void onServiceDisconnected(ComponentName arg0) {
        activity.serviceBound = false;
    }
}
