/*
 * Puts a loaded or expanded playlist into the Audio116148 screen and, when the service was using
 * the old list, into the service as well. Both success paths take the result from the static
 * Audio116148_PlaylistManager.getCurrentPlaylist rather than from the intent. They copy the
 * screen's repeat and shuffle modes onto it, sync the service, rebuild the list and refresh both
 * indicators. A load that found nothing leads to an expand request. An expansion error, like a
 * finished expansion, hides the refresh spinner.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116148$PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio116148 activity;

		public Audio116148$PlaylistManagerReceiver(Audio116148 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			final String action = intent.getAction();
			if ("com.lorribex.jrwassouf.Audio116148.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean isCurrent = true;
				// isCurrent is false when no service is bound, or when the service holds a
				// playlist that does not match this screen's. A service with no playlist counts as
				// current, so audioService is never null inside the isCurrent block below.
				if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
						&& !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
					isCurrent = false;
				}
				// read the modes before the new playlist replaces the old one
				final RepeatMode currentRepeat = this.activity.getRepeatMode();
				final PlaylistMode currentMode = this.activity.getPlaylistMode(); 
				final Playlist expandedPlaylist = Audio116148_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					this.activity.playlist = expandedPlaylist;
					this.activity.playlist.setRepeatMode(currentRepeat);
					this.activity.playlist.setPlaylistMode(currentMode);
					this.activity.syncServicePlaylist(this.activity.playlist);
					this.activity.refreshList(this.activity.getListView());
					this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
					this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
					// Only the load path saves here; expandPlaylist already asks the manager with
					// SAVE_AFTER_EXPANDING to save after expanding.
					this.activity.savePlaylist();
					if (isCurrent) {
						// the service plays this list, give it the new one
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refreshPlaylist();
					}
					this.activity.updateSeekBar();
					// updateSeekBar does not touch the blink ticker. A reload while this list's
					// track is paused therefore restarts the blinking time here.
					if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
						if (this.activity.blinkTicker != null) {
							this.activity.blinkTicker.start();
						}
					}
				}
			} else if ("com.lorribex.jrwassouf.Audio116148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so a fresh expand is requested; it also shows
				// the spinner.
				this.activity.expandPlaylist();
			} else if ("com.lorribex.jrwassouf.Audio116148.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean isCurrent = true;
				// Same rule as for PLAYLIST_LOADED: with no service, or a service on a
				// non-matching list, the service is not given the new playlist.
				if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null
						&& !this.activity.audioService.getPlaylist().matches(this.activity.playlist)) {
					isCurrent = false;
				}
				// read the modes before the new playlist replaces the old one
				final RepeatMode currentRepeat = this.activity.getRepeatMode();
				final PlaylistMode currentMode = this.activity.getPlaylistMode(); 
				final Playlist expandedPlaylist = Audio116148_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					this.activity.playlist = expandedPlaylist;
					this.activity.playlist.setRepeatMode(currentRepeat);
					this.activity.playlist.setPlaylistMode(currentMode);
					this.activity.syncServicePlaylist(this.activity.playlist);
					this.activity.refreshList(this.activity.getListView());
					this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
					this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
					if (isCurrent) {
						// the service plays this list, give it the new one
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.refreshPlaylist();
					}
				}
				// Called outside the null check, so the spinner stops whether or not the expansion
				// produced a playlist.
				this.activity.hideProgressIndicator();
			} else if (!"com.lorribex.jrwassouf.Audio116148.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.lorribex.jrwassouf.Audio116148.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The STATUS extra must name a PlaylistStatus constant or valueOf throws. Only
					// ERROR_EXPANDING has an effect, and it only stops the spinner.
					PlaylistStatus code = PlaylistStatus.valueOf(status);
					switch (code) {
						case ERROR_EXPANDING:
							this.activity.hideProgressIndicator();
							break;
						default:
							break;
					}
				}
			}
		}
	}
