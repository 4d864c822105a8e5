/*
 * Updates the activity it was built with, on the main thread, when the playlist manager
 * broadcasts. On LOADED or EXPANDED it takes the list from the manager's static slot, puts the
 * stored shuffle and repeat modes on it, hands it to the audio service and redraws the rows.
 * NOT_LOADED starts an expansion instead, and an ERROR carrying ERROR_EXPANDING ends the progress
 * indicator.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116129$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio116129 activity;

	public Audio116129$PlaylistManagerReceiver(Audio116129 activity) {
		this.activity = activity;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean playing;
        if ("com.lorribex.jrwassouf.Audio116129.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	        // Computed before activity.playlist is replaced, so it compares the service's list
	        // with the old one. It is true when the service has no list or holds a matching one.
	        playing = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			// The modes are read from preferences first so the user's current settings replace
			// whatever the loaded list carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
        	Playlist newPlaylist = Audio116129_PlaylistManager.getCurrentPlaylist();
        	if (newPlaylist != null) {
	    		activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.updateServicePlaylist(activity.playlist);
		        activity.showListAdapter(activity.getListView());
	    		activity.updateModeIcons();
	    		// Only the LOADED path saves the list back and refreshes the seek bar. The paused
	    		// ticker restarts when the service holds this list and is paused.
	    		activity.savePlaylist();
		        if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
		        }
		        activity.refreshSeekBar();
		        if (activity.audioService != null && activity.isPlayingPlaylist()
		        		&& activity.audioService.getState() == PlayerState.Paused) {
		        	activity.startProgressTicker();
				}
        	}
		}
        else if ("com.lorribex.jrwassouf.Audio116129.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	    	// expand it
        	activity.expandPlaylist();
        }
        else if ("com.lorribex.jrwassouf.Audio116129.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	        playing = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
        	Playlist newPlaylist = Audio116129_PlaylistManager.getCurrentPlaylist();
        	if (newPlaylist != null) {
	    		activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.updateServicePlaylist(activity.playlist);
		        activity.showListAdapter(activity.getListView());
	    		activity.updateModeIcons();
		        if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
		        }
        	}
        	// Runs even when no list was available, so the progress that expandPlaylist started
        	// always ends on this broadcast.
        	activity.hideProgressAction();
		}
        else if ("com.lorribex.jrwassouf.Audio116129.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do
		}
		else if ("com.lorribex.jrwassouf.Audio116129.PlaylistManager.broadcast.ERROR".equals(action)) {
	        String statusStr = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
	        if (statusStr != null) {
	        	// valueOf throws if the extra is not a PlaylistStatus name.
	        	PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
        		switch (status) {
					case ERROR_EXPANDING:
			        	activity.hideProgressAction();
						break;
					default:
						break;
        		}
			}
		}
	}
}
