package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the player service and reconciles the service playlist with the activity
 * playlist on connect.
 */
final class AudioServiceConnectionV2 implements ServiceConnection {

    final Audio116178 activity;

    AudioServiceConnectionV2(Audio116178 player) {
        this.activity = player;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        this.activity.audioService = (AudioService)binder.getService();
        this.activity.serviceConnected = true;

        this.activity.updateSeekBar();

        // Paused handling runs only if the service is already paused when the connection is made.
        if(this.activity.audioService.getState() == PlayerState.Paused){
            this.activity.startTimeBlink();
        }

        // need to check service playlist against activity playlist
        if(this.activity.playlist != null && this.activity.audioService != null){
            // get the service playlist and compare it to the activity
            // playlist, updating if needed
            Playlist lastPlaylist = this.activity.audioService.getPlaylist();
            // An empty service list counts as no list: the activity's playlist is handed over and
            // the saved position restored.
            if(lastPlaylist == null || lastPlaylist.size() == 0){
                // new playlist, set it to the service
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refreshPlaylist();
            }else{
                // service playlist is not null and it contains at least
                // one item
            	if(this.activity.playlist.matches(lastPlaylist)){
                    // the service holds the activity's playlist,
                    // so use the service's instance
                	this.activity.playlist = lastPlaylist;

                    this.activity.audioService.refreshPlaylist();

	                // update adapter
	                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
	                if(adapter != null)
	                	adapter.setPlaylist(this.activity.playlist);

            	}

            }

            // needsPlaylistRefresh is only consulted when the activity has a playlist.
            if(this.activity.needsPlaylistRefresh){
                this.activity.updateListAdapter(this.activity.getListView());
            }
        }

        // update the player controls
        this.activity.updatePlayPauseButtons(this.activity.audioService.isPlaying());
    }

    public void onServiceDisconnected(ComponentName className) {
        // Only the connected flag drops here; the audioService field is left as it was.
        this.activity.serviceConnected = false;
    }
}
