package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and settles which playlist instance both sides share.
 */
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
		Audio116134.resetPlaybackState();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio116134.showPausedState(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
	        Playlist playlist = activity.audioService.getPlaylist();
			// A null or empty service playlist is replaced by ours, and the current playback state
			// is pushed to the service.
			if (playlist == null || playlist.size() == 0) {
				// No playlist in the service: hand it ours
		        activity.audioService.setPlaylist(activity.playlist);
		        activity.audioService.refreshPlaylist();
		        activity.audioService.setPlaybackState(Audio116134.getPlaybackState());
			}
			else {
				// Existing playlist. Do playlists match?
				if (activity.playlist.matches(playlist)) {
					// Use the service's playlist
					activity.playlist = playlist;
			        activity.audioService.refreshPlaylist();
			        activity.audioService.setPlaybackState(Audio116134.getPlaybackState());
			        Audio116134.getPlaybackState();
			        PlaylistAdapter listAdapter = (PlaylistAdapter) activity.getListAdapter();
			        if (listAdapter != null) {
			        	listAdapter.setPlaylist(playlist);
			        }
				}
			}
			Audio116134.getPlaybackState();
			if (activity.needsListRefresh) {
				Audio116134.scrollToCurrentTrack(activity);
				Audio116134.restoreListOffset(activity);
			}
        }
    	Audio116134.onPlaybackConnected(activity);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is cleared; audioService still holds the old reference.
		activity.serviceConnected = false;
	}
}
