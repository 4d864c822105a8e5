/*
 * Links an Audio116145 screen to the bound AudioService. It stores the service and the bound flag,
 * brings the two playlists together, then refreshes the playback controls.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {

    AudioServiceConnection4(Audio116145 activity) {
        this.activity = activity;
    }

    /**
     * A service with no playlist gets this screen's; a matching one replaces it, so both share
     * one instance. The controls are then refreshed, and a paused player blinks the time.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService)((ServiceBinder)service).getService();
        activity.isServiceBound = true;
        if(activity.playlist != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // A service playlist with no tracks counts as none.
            if(playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
            } else if(activity.playlist.matches(playlist)) {
                // The screen takes the service's instance, so an index change made by either side
                // is seen by both; the list adapter is switched to it too. A playlist that does
                // not match leaves each side with its own.
                activity.playlist = playlist;
                activity.audioService.refreshPlaylist();
                PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
        }
        activity.updatePlaybackUi();
        if(activity.audioService.getState() == PlayerState.Paused)
            activity.playbackTimer.start();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its old reference.
        activity.isServiceBound = false;
    }

    private final Audio116145 activity;
}
