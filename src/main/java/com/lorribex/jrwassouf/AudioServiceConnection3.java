/*
 * Binds Audio116134 to the audio service. On connect it stores the service, refreshes the controls
 * and reconciles the activity's playlist with the service's. On disconnect it only clears
 * serviceConnected and leaves audioService set.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 
implements ServiceConnection
{
	final Audio116134 activity;
	
	AudioServiceConnection3(Audio116134 owner)
	{
		activity = owner;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		activity.serviceConnected = true;
		activity.refreshPlaybackControls();
        // A paused player starts the blinking time display at once.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startBlinking();
        }
        if (activity.playlist != null && activity.audioService != null) {
	        Playlist playlist = activity.audioService.getPlaylist();
			// If the service has no playlist or an empty one, ours is handed over. If it has a
			// matching one, the activity adopts the service's instance and points the adapter at
			// it. A non-matching one stays in the service, and the activity keeps its own.
			if (playlist == null || playlist.size() == 0) {
				// No playlist in the service: hand it ours
		        activity.audioService.setPlaylist(activity.playlist);
		        activity.audioService.refreshPlaylist();
			}
			else {
				// Existing playlist. Do playlists match?
				if (activity.playlist.matches(playlist)) {
					// Use the service's playlist
					activity.playlist = playlist;
			        activity.audioService.refreshPlaylist();
			        PlaylistAdapter listAdapter = (PlaylistAdapter) activity.getListAdapter();
			        if (listAdapter != null) {
			        	listAdapter.setPlaylist(playlist);
			        }
				}
			}
			if (activity.needsListRefresh) {
				activity.updateListAdapter(activity.getListView());
			}
        }
    	// Runs whether or not a playlist existed, so the play/pause buttons reflect the service
    	// state after every connect.
    	activity.updatePlayPauseButtons(activity.audioService.isPlaying());
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceConnected = false;
	}
}
