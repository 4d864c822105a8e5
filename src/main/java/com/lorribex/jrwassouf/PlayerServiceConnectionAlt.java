package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Bound connection to {@link AudioService}. Once connected it syncs the
 * service's playlist with the activity's playlist and refreshes the
 * player UI.
 */
final class PlayerServiceConnectionAlt implements ServiceConnection {

    final Audio116141 activity;

    PlayerServiceConnectionAlt(final Audio116141 activity) {
        this.activity = activity;
    }

    /**
     * Called when binding completes. The binder must be a ServiceBinder whose service is an
     * AudioService, or the casts throw.
     */
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.connected = true;
        activity.updateSeekBar();

        // A service already paused on connect starts the blinking time.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.blinkTicker.start();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist incoming = activity.audioService.getPlaylist();

            // An absent or empty service playlist is seeded from the activity. Otherwise the
            // service's playlist wins and replaces the activity's when they match.
            if (incoming == null || incoming.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
            } else {
                if (activity.playlist.matches(incoming)) {
                    activity.playlist = incoming;
                    activity.audioService.refreshPlaylist();

                    // The adapter is pointed at the same playlist object so the list matches the
                    // service.
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(incoming);
                    }
                }
            }


            // The view and scroll position are restored only after the playlist has been settled
            // above.
            if (activity.pendingSync) {
                activity.updateListAdapter(activity.getListView());
            }
        }
        // Runs even when the activity has no playlist.
        activity.updatePlayPauseButtons(activity.audioService.isPlaying());
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.connected = false;
    }
}
