/*
 * Connects Audio116126 to the playback service and syncs the activity with it. On connect it
 * stores the service, updates the seek bar, reconciles the activity's playlist with the service's,
 * and sets the play/pause buttons. On disconnect it only clears serviceBound.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	AudioServiceConnection(Audio116126 activity) {
		audio = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.audioService = ((AudioService) ((ServiceBinder) service).getService());
		audio.serviceBound = true;
		audio.updateSeekBar();
		// A paused service starts the activity's progress timer.
		if (audio.audioService.getState() == PlayerState.Paused) {
			audio.progressTimer.start();
		}

		// A non-empty service playlist that matches the activity's replaces the activity's own
		// instance. A service with no playlist or an empty one is given the activity's. A
		// non-empty playlist that does not match is left alone.
		if ((audio.playlist != null) && (audio.audioService != null)) {
			Playlist playlist = audio.audioService.getPlaylist();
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

			// When pendingSeekRestore is set, the list view's adapter is updated after the
			// playlists are reconciled.
			if (audio.pendingSeekRestore) {
				audio.updateListAdapter(audio.getListView());
			}
		}

		audio.updatePlayPauseButtons(audio.audioService.isPlaying());
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.serviceBound = false;
	}

	final Audio116126 audio;
}
