/*
 * Binds the activity to the playback service: on connect it stores the service, refreshes the seek
 * bar, starts the time blink when paused, reconciles playlists, then updates the play and pause
 * buttons.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements
		ServiceConnection
{

	final Audio116155 activity;

	PlaybackServiceConnection2(Audio116155 audio116155) {
		activity = audio116155;
	}

	@Override
	public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();

		if (activity.audioService.getState() == PlayerState.Paused) {
			activity.startTimeBlink();
		}

		if (activity.playlist != null
				&& activity.audioService != null) {

			Playlist playlist = activity.audioService.getPlaylist();

			// A missing or empty service playlist is replaced by the activity's one and refreshed;
			// a different non-empty one is left untouched.
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refreshPlaylist();

			} else {

				// If the service already holds this playlist, the service's instance wins and the
				// adapter is pointed at it.
				if (activity.playlist.matches(playlist)) {

					activity.playlist = playlist;
					activity.audioService.refreshPlaylist();
					PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();

					if (playlistadapter != null) {
						playlistadapter.setPlaylist(playlist);
					}
				}
			}

			if (activity.needsInitialScroll) {
				activity.refreshList(activity.getListView());
			}

		}
		// Runs even when the playlist step is skipped, so the buttons match the service's playing
		// state on each connect.
		activity.updatePlayPauseButtons(activity.audioService.isPlaying());
	}

	@Override
	public void onServiceDisconnected(ComponentName componentname) {
		// audioService keeps its reference; only serviceBound is cleared.
		activity.serviceBound = false;
	}
}
