/*
 * On binding to the audio service, stores the service, marks the activity bound, refreshes the
 * seek bar and reconciles playlists. A service with no playlist or an empty one adopts the
 * activity's playlist; a matching one replaces the activity's and the adapter's copies. The play
 * buttons then follow the service's playing state. On disconnect, only bound is cleared.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection
{
    final Audio116129 activity;

    PlayerServiceConnection(Audio116129 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast fails if the binder is not a ServiceBinder holding an AudioService.
        activity.audioService = (AudioService)((ServiceBinder) service).getService();
        activity.bound = true;
        activity.refreshSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused)
        {
            // The ticker is started only in the Paused state; other states leave it as it is.
            activity.progressTicker.start();
        }
        if (activity.playlist != null && activity.audioService != null)
        {
            // When the service already holds a different non-empty playlist, neither branch runs
            // and each side keeps its own.
            Playlist current = activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes this activity's playlist.
            if (current == null || current.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
            }
            else if (activity.playlist.matches(current))
            {
                // The service's instance wins, so the activity, the service and the adapter then
                // share one Playlist object.
                activity.playlist = current;
                activity.audioService.refreshPlaylist();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(current);
                }
            }
            // The list view is refreshed only when needsRefresh is set.
            if (activity.needsRefresh)
            {
                activity.showListAdapter(activity.getListView());
            }
        }
        // Runs even when the activity has no playlist.
        activity.updatePlayButtons(activity.audioService.isPlaying());
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        activity.bound = false;
    }
}
