/*
 * Applies the playlist manager's broadcasts to the activity. On loaded and on expanded it takes
 * the manager's current playlist, reapplies the repeat and shuffle modes from preferences, passes
 * the playlist to the playback service, then rebuilds the list and the mode indicators. The loaded
 * path also saves the playlist, refreshes the controls and restarts blinking when paused. The
 * expanded path always hides the refresh spinner. A not-loaded reply starts an expansion, and an
 * expansion error hides the spinner.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116134$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio116134 activity;
	public Audio116134$PlaylistManagerReceiver(Audio116134 activity) {
		super();
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Playlist loadedPlaylist;
		boolean doSync;
		PlaylistMode playlistMode;
		RepeatMode repeatMode;
		if ("com.lorribex.jrwassouf.Audio116134.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// doSync is fixed before activity.playlist is replaced: with no service it is false,
			// and with a service it is true when the service has no playlist or its playlist
			// matches the old one.
			doSync = activity.audioService == null ?
					false : (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().matches(activity.playlist));
			// The modes are read from preferences before the swap, so the user's choices override
			// whatever modes the loaded playlist carried.
			repeatMode = activity.getRepeatMode();
			playlistMode = activity.getPlaylistMode();
			loadedPlaylist = Audio116134_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.updatePlaybackPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();
				activity.savePlaylist();
				if (doSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.refreshPlaybackControls();
				// A playlist swap while the service is paused restarts the blinking time text,
				// which refreshPlaybackControls does not do.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						activity.startBlinking();
					}
				}
			}
		} else if ("com.lorribex.jrwassouf.Audio116134.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist, so the playlist is rebuilt from resources; the manager
			// answers with PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		}
		else if ("com.lorribex.jrwassouf.Audio116134.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			doSync = activity.audioService == null ?
					false : (activity.audioService.getPlaylist() == null ? true : activity.audioService.getPlaylist().matches(activity.playlist));
			repeatMode = activity.getRepeatMode();
			playlistMode = activity.getPlaylistMode();
			loadedPlaylist = Audio116134_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.updatePlaybackPlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIndicators();
				if (doSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Hidden even when the manager returned no playlist, so the spinner never stays up
			// after an expansion reply.
			activity.hideRefreshProgress();
		} else if ("com.lorribex.jrwassouf.Audio116134.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.lorribex.jrwassouf.Audio116134.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws for an unknown status name; of all the statuses, only
				// ERROR_EXPANDING triggers an action.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		} 
	}
}
