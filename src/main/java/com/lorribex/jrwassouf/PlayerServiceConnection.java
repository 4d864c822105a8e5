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

    /**
     * Stores the bound service and brings the screen in line with its state.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.audioService = (AudioService)((ServiceBinder) service).getService();
        activity.bound = true;
        activity.refreshSeekBar();
        Audio116129.syncPlayerState();
        if (activity.audioService.getState() == PlayerState.Paused)
        {
            activity.restorePausedState();
        }
        if (activity.playlist != null && activity.audioService != null)
        {
            Playlist current = activity.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes this activity's playlist and
            // starts at the saved position.
            if (current == null || current.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.playAt(Audio116129.getSavedPosition());
            }
            else if (activity.playlist.differsFrom(current))
            {
                activity.playlist = current;
                activity.audioService.refresh();
                activity.audioService.playAt(Audio116129.getSavedPosition());
                Audio116129.getSavedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(current);
                }
            }
            Audio116129.getSavedPosition();
            // The list view is refreshed and progress updates start only when needsRefresh is set.
            if (activity.needsRefresh)
            {
                activity.refreshPlaylistView();
                activity.startProgressUpdates();
            }
        }
        // Runs even when the activity has no playlist.
        activity.onBindingFinished();
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        activity.bound = false;
    }
}
