/*
 * Applies playlist manager broadcasts to the activity. A loaded or expanded playlist replaces the
 * activity's playlist, takes the repeat and shuffle modes stored in preferences, is synced with
 * the service and redrawn. A failed load starts an expansion, and expansion results or errors hide
 * the refresh spinner. The loaded playlist is read from the manager's static current playlist, not
 * from the intent.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116142$PlaylistManagerReceiver extends BroadcastReceiver
{

	final Audio116142	activity;

	public Audio116142$PlaylistManagerReceiver(Audio116142 audio)
	{
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean updateService = true;
		String action = intent.getAction();
		// Loading replaces the list and then also saves it back through the manager.
		if ("com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// The && binds before the ||. A missing service, or a service holding a non-matching
			// playlist, turns updateService off; a service with no playlist keeps it on.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist))
			{
				updateService = false;
			}
			// Modes are read from preferences before the swap, so the user's stored choice
			// overrides the modes the loaded list carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();
			Playlist loaded = Audio116142_PlaylistManager.getCurrentPlaylist();
			if (loaded != null)
			{
				activity.playlist = loaded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				activity.savePlaylist();
				// updateService can only still be true when audioService is non-null, by the test
				// above.
				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateSeekBar();
				// A paused service on this playlist restarts the time blink, which the redraw does
				// not do.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused)
				{
					activity.startTimeBlink();
				}
			}
		}
		else if ("com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A failed load falls back to rebuilding the playlist from resources.
			activity.expandPlaylist();
		}
		else if ("com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().matches(activity.playlist))
			{
				updateService = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getShuffleMode();
			Playlist expanded = Audio116142_PlaylistManager.getCurrentPlaylist();
			if (expanded != null)
			{
				activity.playlist = expanded;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when no expanded playlist was available.
			activity.hideRefreshIndicator();
		}
		else if (!"com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.lorribex.jrwassouf.Audio116142.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus)
				{
					case ERROR_EXPANDING:
						activity.hideRefreshIndicator();
						break;
					default:
						break;
				}
			}
		}
	}
}
