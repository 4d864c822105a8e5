package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection
{
    final Audio116142 audio;
    
    PlaylistServiceConnection(final Audio116142 audio) {
        this.audio = audio;
    }
    
    /**
     * On bind, stores the service and syncs the seek bar, state and playlist. The play and pause
     * buttons are updated at the end in every case.
     */
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        // A service already paused starts the blinking time before the playlists are compared.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.startTimeBlink();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            final Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A non-empty service playlist is adopted only if it matches ours, and the adapter
            // then shows it. A missing or empty one is replaced by ours.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // When the playlists differ, neither side is changed.
                if (this.audio.playlist.matches(servicePlaylist)) {
                    this.audio.playlist = servicePlaylist;
                    this.audio.audioService.refreshPlaylist();
                    final PlaylistAdapter adapter = (PlaylistAdapter)this.audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
            }
            // A refresh requested before binding is applied now; refreshList clears it.
            if (this.audio.needsListRefresh) {
                this.audio.refreshList(this.audio.getListView());
            }
        }
        this.audio.updatePlayPauseButtons(this.audio.audioService.isPlaying());
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // Only serviceBound is reset here. The audioService field keeps its reference.
        this.audio.serviceBound = false;
    }
}
