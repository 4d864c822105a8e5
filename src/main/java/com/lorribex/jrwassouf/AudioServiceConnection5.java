package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
	private final Audio116150 activity;
	AudioServiceConnection5(Audio116150 activity) {
		this.activity = activity;
	}

	/** @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder) */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The binder must be a ServiceBinder, or this cast throws ClassCastException.
		this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.activity.serviceBound = true;
		this.activity.updateControls();

		// The service may already be paused before we connected to it.
		if (this.activity.audioService.getState() == PlayerState.Paused) {
			this.activity.onPlaybackPaused();
		}

		if (this.activity.playlist != null && this.activity.audioService != null) {
			final Playlist p = this.activity.audioService.getPlaylist();

			// A non-empty service playlist wins. Ours is replaced only if it matches, and the
			// adapter is pointed at the new list.
			if (p != null && p.size() != 0) {
				// The service already has a playlist; use it if it matches ours.
				if (this.activity.playlist.matches(p)) {
					this.activity.playlist = p;

					this.activity.audioService.refreshPlaylist();

					// The adapter keeps its own reference to the playlist.
					final PlaylistAdapter adapter = (PlaylistAdapter) this.activity
							.getListAdapter();

					if (adapter != null) {
						adapter.setPlaylist(p);
					}
				}
			} else {
				// Otherwise hand our playlist to the service.
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.refreshPlaylist();
			}

			final boolean pendingSync = this.activity.pendingSync;

			// The list is updated only when a sync was pending before the service was bound.
			if (pendingSync) {
				this.activity.updateList(this.activity.getListView());
			}
		}

		this.activity.updatePlayButtons(this.activity.audioService.isPlaying());
	}

	/** @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName) */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the bound flag changes here. The audioService field keeps its value.
		this.activity.serviceBound = false;
	}
}
