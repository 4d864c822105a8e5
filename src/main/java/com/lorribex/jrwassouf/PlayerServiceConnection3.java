/*
 * Connection callback for the audio service: it stores the service, refreshes controls, starts
 * blinking when playback is paused, and then reconciles the player's playlist with the service's.
 * Every connect ends by setting the play/pause buttons from the service's playing state, while
 * disconnect only clears serviceBound.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
    PlayerServiceConnection3(Audio116139 player) {
        this.player = player;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        label0: {
            // The binder must be a ServiceBinder whose service is an AudioService, otherwise the
            // casts throw.
            player.audioService = (AudioService)((ServiceBinder)binder).getService();
            player.serviceBound = true;
            player.refreshPlaybackControls();
            Playlist servicePlaylist;
            if(player.audioService.getState() == PlayerState.Paused) {
                player.startBlinking();
            }
            // Leaving the labelled block skips only the playlist sync; the button update after the
            // block still runs.
            if(player.playlist == null || player.audioService == null)
                break label0;
            servicePlaylist = player.audioService.getPlaylist();
            // An empty service receives the player's playlist.
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshPlaylist();
            } else if(player.playlist.matches(servicePlaylist)) {
                player.playlist = servicePlaylist;
                player.audioService.refreshPlaylist();
                PlaylistAdapter adapter = (PlaylistAdapter)player.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // The list and controls are refreshed again only when resumeAfterConnect was set.
            if(player.resumeAfterConnect) {
                player.refreshList(player.getListView());
                player.refreshPlaybackControls();
            }
        }
        player.updatePlayPauseButtons(player.audioService.isPlaying());
    }

    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its reference; only the bound flag is cleared.
        player.serviceBound = false;
    }

    final Audio116139 player;
}
