/*
 * Handles the result broadcasts of Audio116153_PlaylistManager for the activity it holds. LOADED
 * and EXPANDED both take the manager's current playlist, reapply the repeat and shuffle modes
 * stored in preferences, sync it with the service, rebuild the list and indicators, and give it to
 * the service when the service was playing the old one. LOADED also saves the playlist and
 * refreshes the playback UI. EXPANDED hides the refresh progress. NOT_LOADED falls back to
 * expanding, and an ERROR with status ERROR_EXPANDING hides the progress.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for results from the playlist manager.
 */
public class Audio116153$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio116153 activity;

	public Audio116153$PlaylistManagerReceiver(Audio116153 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.lorribex.jrwassouf.Audio116153.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			final boolean wasPlayingThisPlaylist;
			// Worked out before activity.playlist is replaced, because the match is made against
			// the old list. A service with no playlist counts as playing this one, while no
			// service counts as not playing.
			if (activity.audioService == null)
				wasPlayingThisPlaylist = false;
			else if (activity.audioService.getPlaylist() != null)
				wasPlayingThisPlaylist = activity.audioService.getPlaylist().matches(activity.playlist);
			else
				wasPlayingThisPlaylist = true;

			// The modes are read from preferences before the swap, so the loaded playlist takes
			// the user's current settings rather than whatever it was saved with.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode shuffleMode = activity.getShuffleMode();

			final Playlist newPlaylist = Audio116153_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);

				activity.syncPlaylistWithService(activity.playlist);

				activity.populateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Save the playlist for next time.
				activity.savePlaylist();

				// audioService is non-null here, because the flag is false whenever the service
				// was missing.
				if (wasPlayingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.refreshPlaybackUi();
				// refreshPlaybackUi does not stop the progress ticker, so a paused player is
				// stopped here to keep the time from moving.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTicker != null)
							activity.progressTicker.stop();
					}
				}
			}
		} else if ("com.lorribex.jrwassouf.Audio116153.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.lorribex.jrwassouf.Audio116153.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean wasPlayingThisPlaylist;
			if (activity.audioService == null)
				wasPlayingThisPlaylist = false;
			else if (activity.audioService.getPlaylist() != null)
				wasPlayingThisPlaylist = activity.audioService.getPlaylist().matches(activity.playlist);
			else
				wasPlayingThisPlaylist = true;

			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode shuffleMode = activity.getShuffleMode();

			final Playlist newPlaylist = Audio116153_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);

				activity.syncPlaylistWithService(activity.playlist);
				activity.populateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (wasPlayingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Called whether or not a playlist was produced, so the refresh spinner does not stay
			// up after an empty result.
			activity.hideProgress();
		} else if ("com.lorribex.jrwassouf.Audio116153.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Playlist saved. Not much to do here.
		} else if ("com.lorribex.jrwassouf.Audio116153.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusText = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				final PlaylistStatus status;
				try {
					// A status name that is not a PlaylistStatus ends handling without any change.
					status = PlaylistStatus.valueOf(statusText);
				} catch (IllegalArgumentException e) {
					return;
				}
	
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
