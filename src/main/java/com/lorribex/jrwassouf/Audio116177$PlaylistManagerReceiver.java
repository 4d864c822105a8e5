/*
 * Applies the playlist manager's results to the activity. When a load or an expansion finishes,
 * the manager's current playlist replaces the activity's. It takes the repeat and shuffle modes
 * stored in preferences, is synced to the audio service and is bound to the list. The service's
 * playlist is replaced outright only when the service has no playlist or holds one matching the
 * old activity playlist. That check is made before the swap. A failed load asks the activity to
 * expand the playlist instead. The refresh progress is hidden after an expansion or an expansion
 * error.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116177$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio116177 audio;

	public Audio116177$PlaylistManagerReceiver(Audio116177 audioActivity) {
		super();
		audio = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.lorribex.jrwassouf.Audio116177.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Must be computed before audio.playlist is replaced, because it compares the
			// service's playlist with the old one. It is true only when the service exists and
			// either holds no playlist or holds one that matches.
			boolean serviceServices = true;
			if (audio.audioService == null
					|| audio.audioService.getPlaylist() != null
					&& !audio.audioService.getPlaylist().matches(
							audio.playlist))
				serviceServices = false;
			// Read from preferences, so the new playlist carries the user's current repeat and
			// shuffle settings.
			PlaylistMode playlistMode = audio.getPlaylistMode();
			RepeatMode repeatMode = audio.getRepeatMode();
			Playlist playlist = Audio116177_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				audio.playlist = playlist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlaylistMode(playlistMode);
				// When the service's playlist matches, syncServicePlaylist carries the service's
				// current track and player state into the new playlist.
				audio.syncServicePlaylist(audio.playlist);
				audio.updateListAdapter(audio.getListView());
				audio.updateIndicators();
				// Only a load saves here. Expansion requests already ask the manager to save after
				// expanding.
				audio.savePlaylist();

				// serviceServices can only be true when audioService is non-null, so this
				// dereference needs no check.
				if (serviceServices) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refreshPlaylist();
				}

				audio.updateSeekBar();
				// A paused service's time blinks again after the reload.
				if (audio.audioService != null && audio.isPlayingPlaylist()
						&& audio.audioService.getState() == PlayerState.Paused) {
					audio.startTimeBlink();
				}
			}
		} else if ("com.lorribex.jrwassouf.Audio116177.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// A playlist that could not be loaded is rebuilt by expansion, whose result returns to
			// this receiver as PLAYLIST_EXPANDED or ERROR.
			audio.expandPlaylist();
		} else if ("com.lorribex.jrwassouf.Audio116177.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Same pre-swap check as in the loaded branch.
			boolean serviceServices = true;
			if (audio.audioService == null
					|| audio.audioService.getPlaylist() != null
					&& !audio.audioService.getPlaylist().matches(
							audio.playlist))
				serviceServices = false;
			PlaylistMode playlistMode = audio.getPlaylistMode();
			RepeatMode repeatMode = audio.getRepeatMode();
			Playlist playlist = Audio116177_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				audio.playlist = playlist;
				audio.playlist.setRepeatMode(repeatMode);
				audio.playlist.setPlaylistMode(playlistMode);
				audio.syncServicePlaylist(audio.playlist);
				audio.updateListAdapter(audio.getListView());
				audio.updateIndicators();

				if (serviceServices) {
					audio.audioService.setPlaylist(audio.playlist);
					audio.audioService.refreshPlaylist();
				}
			}

			// Runs even when the manager produced no playlist, so the progress indicator does not
			// stay on after an expansion result.
			audio.hideProgress();
		} else if ("com.lorribex.jrwassouf.Audio116177.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do
		} else if ("com.lorribex.jrwassouf.Audio116177.PlaylistManager.broadcast.ERROR".equals(action)) {
			String text = intent
					.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
			if (text != null) {
				// valueOf throws IllegalArgumentException for a status string that is not a
				// PlaylistStatus name.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(text);
				switch (playlistStatus) {

				// Only an expansion failure clears the progress indicator. Every other status is
				// ignored here.
				case ERROR_EXPANDING:
					audio.hideProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
