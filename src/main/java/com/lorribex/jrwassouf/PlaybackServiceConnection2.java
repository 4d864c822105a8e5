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
		// The binder is assumed to be a ServiceBinder whose service is an AudioService.
		activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
		activity.serviceBound = true;
		activity.refreshSeekBar();
		Audio116155.refreshPlaybackViews();

		if (activity.audioService.getState() == PlayerState.Paused) {
			Audio116155.showPausedState(activity);
		}

		if (activity.playlist != null
				&& activity.audioService != null) {

			Playlist playlist = activity.audioService.getPlaylist();

			// If the service has no playlist, or an empty one, it takes this activity's list.
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setPlayMode(Audio116155.getPlayMode());

			} else {

				// If the service already holds a different playlist, the service's list wins and
				// the adapter is pointed at it.
				if (activity.playlist.differsFrom(playlist)) {

					activity.playlist = playlist;
					activity.audioService.refresh();
					activity.audioService.setPlayMode(Audio116155.getPlayMode());
					Audio116155.getPlayMode();
					PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();

					if (playlistadapter != null) {
						playlistadapter.setPlaylist(playlist);
					}
				}
			}

			Audio116155.getPlayMode();

			// A pending list is applied only after the playlist has been synced with the service.
			if (activity.listPending) {
				Audio116155.applyPendingList(activity);
				Audio116155.applyPendingState(activity);
			}

		}
		Audio116155.updateControls(activity);
	}

	@Override
	public void onServiceDisconnected(ComponentName componentname) {
		// Only serviceBound is cleared; audioService is not reset here.
		activity.serviceBound = false;
	}
}
