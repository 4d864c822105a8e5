package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links the player to the playback service and syncs their playlists.
 */
final class PlayerServiceConnection3 implements ServiceConnection {
    PlayerServiceConnection3(Audio116139 player) {
        this.player = player;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        label0: {
            // The cast assumes the binder is a ServiceBinder from the same process.
            player.audioService = (AudioService)((ServiceBinder)binder).getService();
            player.serviceBound = true;
            player.onAudioServiceBound();
            Audio116139.refreshPlaybackControls();
            Playlist servicePlaylist;
            if(player.audioService.getPlayerState() == PlayerState.Paused) {
                Audio116139.restorePaused(player);
            }
            if(player.playlist == null || player.audioService == null)
                break label0;
            servicePlaylist = player.audioService.getPlaylist();
            // An empty service receives the player's playlist and the saved index.
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.reload();
                player.audioService.setCurrentIndex(Audio116139.getSavedPosition());
            } else if(player.playlist.differsFrom(servicePlaylist)) {
                player.playlist = servicePlaylist;
                player.audioService.reload();
                player.audioService.setCurrentIndex(Audio116139.getSavedPosition());
                Audio116139.getSavedPosition();
                PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio116139.getSavedPosition();
            // Playback and seek resume only when resumeAfterConnect was set.
            if(player.resumeAfterConnect) {
                Audio116139.resumePlayback(player);
                Audio116139.resumeSeek(player);
            }
        }
        // Runs on every path, including the early exit when either playlist is missing.
        Audio116139.onBindingComplete(player);
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService keeps its old reference.
        player.serviceBound = false;
    }

    final Audio116139 player;
}
