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
		this.activity.refreshControls();
		Audio116150.access$4000();

		// The service may already be paused before we connected to it.
		if (this.activity.audioService.getState() == PlayerState.Paused) {
			Audio116150.access$6800(this.activity);
		}

		if (this.activity.playlist != null && this.activity.audioService != null) {
			final Playlist p = this.activity.audioService.getPlaylist();

			// A non-empty service playlist wins. Ours is replaced only if it differs, and the
			// adapter is pointed at the new list.
			if (p != null && p.size() != 0) {
				// The service already has a playlist; use it if it differs from ours.
				if (this.activity.playlist.differsFrom(p)) {
					this.activity.playlist = p;

					// The queue is cleared before the track list is set again.
					this.activity.audioService.clearQueue();

					this.activity.audioService.setTrackList(Audio116150.access$4800());

					// The adapter keeps its own reference to the playlist.
					Audio116150.access$4800();
					final PlaylistAdapter adapter = (PlaylistAdapter) this.activity
							.getListAdapter();

					if (adapter != null) {
						adapter.setPlaylist(p);
					}
				}
			} else {
				// Otherwise hand our playlist to the service.
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.clearQueue();

				this.activity.audioService.setTrackList(Audio116150.access$4800());
			}

			Audio116150.access$4800();
			final boolean loadingItems = this.activity.loadingItems;

			// Loading is only resumed when items were being loaded before the service was bound.
			if (loadingItems) {
				Audio116150.access$7600(this.activity);
				Audio116150.access$7700(this.activity);
			}
		}

		Audio116150.access$7100(this.activity);
	}

	/** @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName) */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the bound flag changes here. The audioService field keeps its value.
		this.activity.serviceBound = false;
	}
}
