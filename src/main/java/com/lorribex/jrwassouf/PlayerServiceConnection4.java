package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Bound connection to {@link AudioService}. Once connected it syncs the
 * service's playlist with the activity's playlist and refreshes the
 * player UI.
 */
final class PlayerServiceConnection4 implements ServiceConnection {

    final Audio116140 activity;

    PlayerServiceConnection4(final Audio116140 activity) {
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

        // A service already paused on connect has that state mirrored into the activity.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startBlinking();
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist temp = activity.audioService.getPlaylist();

            // An absent or empty service playlist is seeded from the activity. Otherwise the
            // service's playlist wins and replaces the activity's when they match.
            if (temp == null || temp.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
            } else {
                if (activity.playlist.matches(temp)) {
                    activity.playlist = temp;
                    activity.audioService.refreshPlaylist();

                    // The adapter is pointed at the same playlist object so the list shows what
                    // the service holds.
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(temp);
                    }
                }
            }


            // The view and scroll position are restored only after the playlist has been settled
            // above.
            if (activity.pendingSync) {
                activity.refreshList(activity.getListView());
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
