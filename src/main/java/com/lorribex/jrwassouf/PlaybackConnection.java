/*
 * Handles the playback service binding for the Audio116146 activity: connecting stores the
 * service, refreshes the seek bar, blinks the time when paused and reconciles playlists so the
 * activity and service share one. Disconnecting only clears serviceBound.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

final class PlaybackConnection implements ServiceConnection {

    PlaybackConnection(Audio116146 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.serviceBound = true;
        activity.refreshSeekBar();
        // The time blinks here only when the service reports Paused.
        if(activity.audioService.getState() == PlayerState.Paused) {
            activity.startTimeBlinking();
        }
        if(activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0) {
                // If the service already holds a matching playlist, the activity adopts the
                // service's instance and points the adapter at it; a non-matching service playlist
                // is left alone.
                boolean loadPlaylist = activity.playlist.matches(playlist);
                if(loadPlaylist) {
                    activity.playlist = playlist;
                    activity.audioService.refreshPlaylist();
                    ListAdapter listAdapter = activity.getListAdapter();
                    if(listAdapter != null) {
                        PlaylistAdapter adapter = (PlaylistAdapter)listAdapter;
                        adapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                // An empty or absent service playlist is replaced by the activity's own.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
            }
            // When needsSync is set, the list is updated, which may start track 0.
            if(activity.needsSync) {
                activity.updateList(activity.getListView());
            }
        }
        // The seek bar is refreshed again because the first refresh ran before the playlist sync.
        activity.refreshSeekBar();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }

    private final Audio116146 activity;
}
