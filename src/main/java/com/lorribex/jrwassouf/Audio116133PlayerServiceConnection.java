package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the playback service and reconciles the activity's playlist with the
 * service's on connect.
 */
final class Audio116133PlayerServiceConnection
        implements ServiceConnection {

    Audio116133PlayerServiceConnection(Audio116133 audio116133) {
        activity = audio116133;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a LocalBinder whose service is an AudioService, or the casts throw.
        activity.audioService = (AudioService) ((LocalBinder) ibinder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio116133.refreshPlaybackState();
        // Only a paused player gets the extra playback UI update here.
        if (activity.audioService.getState() == PlayerState.Paused)
            Audio116133.updatePlaybackUi(activity);
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // Hand our playlist to the service if it has none, otherwise adopt the service's one
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.reloadQueue();
                activity.audioService.setCurrentIndex(Audio116133.getCurrentTrackIndex());
            } else if (activity.playlist.matches(playlist)) {
                // After adoption, the activity and its adapter both refer to the service's
                // playlist instance.
                activity.playlist = playlist;
                activity.audioService.reloadQueue();
                activity.audioService.setCurrentIndex(Audio116133.getCurrentTrackIndex());
                Audio116133.getCurrentTrackIndex();
                PlaylistAdapter playlistadapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio116133.getCurrentTrackIndex();
            // Scrolling to the current track runs only when scrollToCurrentPending is set, and
            // only after the playlists are reconciled.
            if (activity.scrollToCurrentPending) {
                Audio116133.scrollToCurrentTrack(activity);
                Audio116133.restoreListState(activity);
            }
        }
        // Runs even when the activity has no playlist.
        Audio116133.finishConnect(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the bound flag is cleared; audioService keeps its reference.
        activity.serviceBound = false;
    }

    private final Audio116133 activity;
}
