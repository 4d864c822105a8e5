/*
 * Connects Audio116128 to the playback service with the same flow as the Audio116126 connection:
 * it stores the service, refreshes the seek bar, reconciles the playlists and updates the play
 * buttons. On disconnect it only clears bound.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection  {

	AudioServiceConnection2(Audio116128 activity) {
		audio = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		audio.bound = true;
		audio.refreshSeekBar();
		// Here a paused service stops the progress ticker rather than starting a timer.
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.stopProgressTicker();
		}

		if ((audio.playlist != null) && (audio.audioService != null)) {
			Playlist playlist = audio.audioService.getPlaylist();
			// A matching non-empty service playlist replaces the activity's instance, and an empty
			// or missing one receives the activity's playlist. A non-matching one is not touched.
			if ((playlist != null) && (playlist.size() != 0)) {
				if (audio.playlist.matches(playlist)) {
					audio.playlist = playlist;
					audio.audioService.refreshPlaylist();
					PlaylistAdapter adapter = (PlaylistAdapter) audio
							.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(playlist);
				}
			} else {
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refreshPlaylist();
			}

			// needsRefresh causes the list adapter to be shown again once the playlists agree.
			if (audio.needsRefresh) {
				audio.showListAdapter(audio.getListView());
			}
		}

		audio.updatePlayButtons(audio.audioService.isPlaying());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.bound = false;
	}

	final Audio116128 audio;
}
