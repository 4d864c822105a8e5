/*
 * Reacts to results from the playlist manager service. When a playlist is loaded or expanded, the
 * activity adopts the manager's current playlist, reapplies the repeat and shuffle modes from
 * preferences, syncs it to the audio service, then refreshes the list and the mode icons. After a
 * load it also saves the playlist and redraws the seek bar. A failed load starts an expansion, and
 * an expansion error hides the refresh spinner.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116155$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio116155 activity;

	public Audio116155$PlaylistManagerReceiver(Audio116155 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.lorribex.jrwassouf.Audio116155.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// The service counts as ready when it has no playlist or holds the activity's old
			// playlist. This is checked before activity.playlist is replaced, so the match is
			// against the old one.
			boolean servicePlaylistReady = false;

			if (this.activity.audioService != null) {
				Playlist service = this.activity.audioService
						.getPlaylist();
				if (service == null || service.matches(this.activity.playlist))
					servicePlaylistReady = true;
			}

			// The modes come from preferences because the playlist produced by the manager may
			// carry different ones.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlaylistMode shuffleMode = this.activity.getPlaylistMode();
			// The manager hands over its result through a static holder, not through the intent.
			Playlist p = Audio116155_PlaylistManager.getCurrentPlaylist();

			if (p != null) {

				this.activity.playlist = p;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(shuffleMode);

				this.activity.syncServicePlaylist(this.activity.playlist);

				this.activity.refreshList(this.activity.getListView());

				this.activity.updateModeIndicators();

				this.activity.savePlaylist();

				// Only a ready service gets the new playlist handed over again and refreshed. A
				// service that was playing something unrelated keeps it.
				if (servicePlaylistReady) {

					this.activity.audioService
							.setPlaylist(this.activity.playlist);

					this.activity.audioService.refreshPlaylist();
				}

				this.activity.refreshSeekBar();

				// refreshSeekBar does not start the blink, so a paused track in this playlist
				// restarts it here.
				if (this.activity.audioService != null
						&& this.activity.isPlayingFromPlaylist()
						&& this.activity.audioService
								.getState() == PlayerState.Paused) {
					this.activity.startTimeBlink();
				}

			}

		} else if ("com.lorribex.jrwassouf.Audio116155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			// When no saved playlist could be loaded, the activity falls back to building one
			// afresh through expandPlaylist.
			this.activity.expandPlaylist();
		} else if ("com.lorribex.jrwassouf.Audio116155.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			boolean servicePlaylistReady = false;

			if (this.activity.audioService != null) {
				Playlist service = this.activity.audioService
						.getPlaylist();
				if (service == null || service.matches(this.activity.playlist))
					servicePlaylistReady = true;
			}

			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlaylistMode shuffleMode = this.activity.getPlaylistMode();
			Playlist p = Audio116155_PlaylistManager.getCurrentPlaylist();

			if (p != null) {

				this.activity.playlist = p;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaylistMode(shuffleMode);

				this.activity.syncServicePlaylist(this.activity.playlist);

				this.activity.refreshList(this.activity.getListView());

				this.activity.updateModeIndicators();

				if (servicePlaylistReady) {

					this.activity.audioService
							.setPlaylist(this.activity.playlist);

					this.activity.audioService.refreshPlaylist();
				}

			}

			// The spinner is hidden whether or not the manager produced a playlist.
			this.activity.hideRefreshSpinner();
		} else if ("com.lorribex.jrwassouf.Audio116155.PlaylistManager.broadcast.ERROR".equals(action)) {

			String statusName = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// An unknown status name makes valueOf throw. Of all statuses, only
				// ERROR_EXPANDING has an effect: it hides the spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {

				case ERROR_EXPANDING: {
					this.activity.hideRefreshSpinner();
					break;
				}

				default:
					break;
				}
			}

		}

	}
}
