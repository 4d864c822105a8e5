/*
 * Handles playlist-manager broadcasts. On a loaded or expanded playlist, it installs the manager's
 * current playlist on the screen, carries over the screen's repeat and playlist modes, transfers
 * playback state and redraws the list and the mode indicators. The service gets the new playlist
 * only if it had none or its playlist matched the screen's previous one. Only a load also saves
 * the playlist and refreshes the controls. A failed load falls back to expansion, and an expansion
 * error hides the progress indicator.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Installs playlists loaded or expanded by the playlist manager and keeps the service in step.
 */
public class Audio116139$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio116139 activity;
	
	public Audio116139$PlaylistManagerReceiver(Audio116139 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lorribex.jrwassouf.Audio116139.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// This is computed before activity.playlist is replaced, so matches compares against
			// the playlist the screen showed until now.
			boolean playAtSamePosition = false;
			if (activity.audioService != null) {
				Playlist activePlaylist = activity.audioService.getPlaylist();
				playAtSamePosition = ((activePlaylist == null) || (activePlaylist
						.matches(activity.playlist)));
			}

			// Both modes are read before the swap so that the new playlist keeps the screen's
			// current settings.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist freshlyLoadedPlaylist = Audio116139_PlaylistManager.getCurrentPlaylist();
			// With no current playlist in the manager, nothing on the screen or in the service
			// changes.
			if (freshlyLoadedPlaylist != null) {
				activity.playlist = freshlyLoadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.transferPlaybackState(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				activity.savePlaylist();
				// This can only be true when audioService was non-null at the check above.
				if (playAtSamePosition) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.refreshPlaybackControls();

				// Restarts the paused indicator when the service is paused while this screen's
				// playback is active.
				if ((activity.audioService != null)
						&& (activity.isPlaybackActive())
						&& (activity.audioService.getState() == PlayerState.Paused)) {
					activity.startBlinking();
				}
			}
		} else if ("com.lorribex.jrwassouf.Audio116139.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A failed load falls back to expanding the playlist.
			activity.expandPlaylist();
		} else if ("com.lorribex.jrwassouf.Audio116139.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// This follows the loaded branch, except that it does not save, refresh the controls
			// or restart blinking.
			boolean playAtSamePosition = false;
			if (activity.audioService != null) {
				Playlist activePlaylist = activity.audioService.getPlaylist();
				playAtSamePosition = ((activePlaylist == null) || (activePlaylist
						.matches(activity.playlist)));
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist freshlyLoadedPlaylist = Audio116139_PlaylistManager.getCurrentPlaylist();
			if (freshlyLoadedPlaylist != null) {
				activity.playlist = freshlyLoadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.transferPlaybackState(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				if (playAtSamePosition) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The progress indicator is hidden even when the manager returned no playlist.
			activity.hideProgressAction();
		} else if (!"com.lorribex.jrwassouf.Audio116139.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.lorribex.jrwassouf.Audio116139.PlaylistManager.broadcast.ERROR"
						.equals(action)) {
			boolean killProgress = false;
			String statusText = intent
					.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
			// A missing status leaves the progress indicator shown; an unknown status name makes
			// valueOf throw.
			if (statusText != null) {
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusText);
				switch (status) {
				// Only an expansion error hides the progress indicator; every other status leaves
				// it as it is.
				case ERROR_EXPANDING:
					killProgress = true;
					break;
				default:
					break;
				}
			}
			if (killProgress) {
				activity.hideProgressAction();
			}
		}
	}
}
