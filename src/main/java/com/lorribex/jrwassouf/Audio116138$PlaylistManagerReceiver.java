/*
 * Installs the playlist that the playlist manager produced into the activity and, when the service
 * is on the same tracks, into the audio service. For a loaded or expanded result, it reads the
 * playlist from the static Audio116138_PlaylistManager.getCurrentPlaylist and applies the repeat
 * and shuffle modes stored in preferences. It then refreshes the list, the indicators and the
 * controls. A not-loaded result calls expandPlaylist, whose PLAYLIST_EXPANDED broadcast returns
 * here. A saved result needs no work, and an ERROR_EXPANDING status hides the progress spinner.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116138$PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * The activity whose playlist and views each broadcast updates; it is fixed by the
	 * constructor.
	 */
	final Audio116138 activity;
	
	public Audio116138$PlaylistManagerReceiver(Audio116138 activity) {
		this.activity = activity;
	}
	
	
	// Respond to results broadcast from the PlaylistManager service.
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// This is computed before activity.playlist is replaced, so it compares the service's
			// playlist with the old list. It is also true when the service has no playlist, and it
			// stays false while the service is unbound.
			boolean playAtSamePosition = false;
			if (activity.audioService != null) {
				Playlist activePlaylist = activity.audioService.getPlaylist();
				playAtSamePosition = ((activePlaylist == null) || (activePlaylist
						.matches(activity.playlist)));
			}

			// Reapply the settings selected in the Options menu.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The manager hands over the result through static state, not in the intent, so it
			// must be read here after the broadcast arrives.
			Playlist freshlyLoadedPlaylist = Audio116138_PlaylistManager
					.getCurrentPlaylist();
			if (freshlyLoadedPlaylist != null) {
				activity.playlist = freshlyLoadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// transferPlaybackState carries over the service's current track and player state
				// when the track lists match.
				activity.transferPlaybackState(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// Only this loaded path saves at once. An expansion already asks the manager to
				// save, through SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				// This can only be true when audioService was non-null above.
				if (playAtSamePosition) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.refreshPlaybackControls();

				// Don't let the time display run on if playback is
				// actually paused.
				if ((activity.audioService != null)
						&& (activity.isPlaybackActive())
						&& (activity.audioService.getState() == PlayerState.Paused)) {
					activity.startBlinking();
				}
			}
		} else if ("com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No saved playlist was found, so expand a new one.
			activity.expandPlaylist();
		} else if ("com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean playAtSamePosition = false;
			if (activity.audioService != null) {
				Playlist activePlaylist = activity.audioService.getPlaylist();
				playAtSamePosition = ((activePlaylist == null) || (activePlaylist
						.matches(activity.playlist)));
			}

			// Reapply the settings selected in the Options menu.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist freshlyLoadedPlaylist = Audio116138_PlaylistManager
					.getCurrentPlaylist();
			// This mirrors the loaded branch but does not save or refresh the controls.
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
			// The spinner is hidden even when no playlist came back, so a failed expansion does
			// not leave it running.
			activity.hideProgressAction();
		} else if (!"com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.lorribex.jrwassouf.Audio116138.PlaylistManager.broadcast.ERROR"
						.equals(action)) {
			// Only the ERROR_EXPANDING status hides the progress action. PlaylistStatus.valueOf
			// throws on a status name that is not a constant.
			boolean killProgress = false;
			String statusText = intent
					.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusText);
				switch (status) {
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
