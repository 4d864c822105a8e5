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
        boolean debug = Audio116146.DEBUG_UI;
        // The play button is updated here only when the service reports Paused.
        if(activity.audioService.getState() == PlayerState.Paused) {
            activity.updatePlayButton();
        }
        if(activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            if(playlist != null && playlist.size() != 0) {
                // A matching service playlist replaces the activity's own, so both share one
                // instance and the adapter shows it. A non-matching playlist changes nothing.
                boolean loadPlaylist = activity.playlist.matches(playlist);
                if(loadPlaylist) {
                    activity.playlist = playlist;
                    activity.audioService.updatePlaylist();
                    activity.audioService.setDebug(Audio116146.DEBUG_CACHE);
                    boolean debugCache = Audio116146.DEBUG_CACHE;
                    ListAdapter listAdapter = activity.getListAdapter();
                    if(listAdapter != null) {
                        PlaylistAdapter adapter = (PlaylistAdapter)listAdapter;
                        adapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                // A service holding no playlist, or an empty one, takes the activity's playlist.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.updatePlaylist();
                activity.audioService.setDebug(Audio116146.DEBUG_CACHE);
            }
            boolean debugCache = Audio116146.DEBUG_CACHE;
            // When needsSync is set, the playlist is synced before the current index.
            if(activity.needsSync) {
                activity.syncPlaylist();
                activity.syncCurrentIndex();
            }
        }
        // Runs even when no playlist was exchanged.
        activity.updateSeekBar();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }

    private final Audio116146 activity;
}
