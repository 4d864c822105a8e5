/*
 * Wires the activity to the audio service once binding completes. It stores the service, refreshes
 * the seek bar, reconciles the two playlists and updates the play/pause buttons. Disconnect only
 * lowers serviceBound and keeps the reference.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
	PlaybackServiceConnectionAlt(Audio116136 activity) {
		this.activity = activity;
	}

	/**
	 * The service reference and bound flag are set before the seek bar refresh that follows.
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.activity.serviceBound = true;
		this.activity.updateSeekBar();
		
		// Only a Paused service starts the progress ticker from here.
		if (this.activity.audioService.getState() == PlayerState.Paused) {
			this.activity.startProgressTicker();
		}
		
		if (this.activity.playlist != null && this.activity.audioService != null) {
			final Playlist newList = this.activity.audioService.getPlaylist();
			
			// A null or empty service playlist takes the activity's list. A matching one becomes
			// the activity's and the adapter's list, so all of them share the service's instance.
			// A different non-empty list is left untouched.
			if ((newList == null) || (newList.size() == 0)) {
				this.activity.audioService.setPlaylist(this.activity.playlist);
				this.activity.audioService.refreshPlaylist();
			} else if (this.activity.playlist.matches(newList)) {
				this.activity.playlist = newList;
				this.activity.audioService.refreshPlaylist();
				final PlaylistAdapter listAdapter = ((PlaylistAdapter) this.activity.getListAdapter());

				if (listAdapter != null) {
					listAdapter.setPlaylist(newList);
				}
			}
			
			// refreshList runs only when needsRefresh is set, and only when the activity has a
			// playlist.
			if (this.activity.needsRefresh) {
				this.activity.refreshList(this.activity.getListView());
			}
		}
		
		// This update runs even when the activity has no playlist.
		this.activity.updatePlayPauseButtons(this.activity.audioService.isPlaying());
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.activity.serviceBound = false;
	}
	
	final Audio116136 activity;
}
