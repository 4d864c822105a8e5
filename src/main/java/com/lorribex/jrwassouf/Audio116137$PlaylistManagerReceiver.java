/*
 * Relays the playlist manager service's results to the list screen it was built with. On a loaded
 * or expanded playlist, it takes the manager's current playlist into the activity and keeps the
 * screen's own repeat and shuffle modes on it. It then points the audio service at that playlist
 * and redraws the list and indicators. A failed load starts an expansion, and an expansion error
 * hides the refresh spinner. The activity registers it in onStart and unregisters it in onStop, so
 * broadcasts sent while the screen is stopped never reach it.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116137$PlaylistManagerReceiver extends BroadcastReceiver {

		/**
		 * Screen whose playlist, views and service reference every branch reads and changes.
		 */
		final Audio116137 activity;

		public Audio116137$PlaylistManagerReceiver(final Audio116137 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
				String action = intent.getAction();
				if ("com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                    // Worked out before activity.playlist is replaced, because matches must
                    // compare against the playlist the screen had when the service took it. A
                    // service with no playlist yet counts as playing this one.
                    boolean isPlayingThisPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
                    // Both modes come from the shared preferences, so the new playlist takes the
                    // user's current choice rather than the values it carries.
                    RepeatMode mode = activity.getRepeatMode();
                    PlaylistMode order = activity.getShuffleMode();
                    Playlist current = Audio116137_PlaylistManager.getCurrentPlaylist();
                    // A null current playlist leaves the screen unchanged.
                    if (current != null) {
                        activity.playlist = current;
                        activity.playlist.setRepeatMode(mode);
                        activity.playlist.setPlaylistMode(order);
                        activity.syncServicePlaylist(activity.playlist);

                        activity.refreshList(activity.getListView());
                        activity.updateModeIndicators();
                        // Only this branch writes the playlist back; expandPlaylist asks the
                        // manager to save after expanding.
                        activity.savePlaylist();
                        if (isPlayingThisPlaylist) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.refreshPlaylist();
                        }
                        activity.updateSeekBar();
                        // A paused service blinks the time.
                        if (activity.audioService != null && activity.isPlaybackActive() && activity.audioService.getState() == PlayerState.Paused) {
                            activity.startProgressTicker();
                        }
                    }
                }
                else if ("com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
					// Nothing could be loaded, so the playlist is rebuilt from the resource arrays
					// and the spinner starts.
					activity.expandPlaylist();
				}
				else if ("com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			        boolean isPlayingThisPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
                    RepeatMode mode = activity.getRepeatMode();
                    PlaylistMode order = activity.getShuffleMode();
                    Playlist current = Audio116137_PlaylistManager.getCurrentPlaylist();
                    if (current != null) {
                        activity.playlist = current;
                        activity.playlist.setRepeatMode(mode);
                        activity.playlist.setPlaylistMode(order);
                        activity.syncServicePlaylist(activity.playlist);

                        activity.refreshList(activity.getListView());
                        activity.updateModeIndicators();
                        if (isPlayingThisPlaylist) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.refreshPlaylist();
                        }
                    }
                    // Runs even when no playlist came back, so the spinner expandPlaylist started
                    // is cleared either way.
                    activity.hideRefreshProgress();
				}
				else if (! "com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
						&& "com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.ERROR".equals(action)) {
					String result = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
					if (result != null) {
						// valueOf throws IllegalArgumentException for a name that is not a
						// PlaylistStatus constant.
						PlaylistStatus status = PlaylistStatus.valueOf(result);
						switch (status) {
						// Only a failed expansion clears the spinner; other error statuses are
						// ignored.
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
						}
					}
				}
		}
	}
