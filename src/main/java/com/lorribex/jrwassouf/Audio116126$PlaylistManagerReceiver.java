/*
 * Reacts to broadcasts from Audio116126_PlaylistManager after it loads, expands, saves or fails to
 * handle the activity's playlist. On a load or an expansion it takes the manager's static current
 * playlist, reapplies the repeat and shuffle modes stored in preferences, gives it to the audio
 * service and the list, and refreshes both indicators. A failed load asks the activity to rebuild
 * the playlist by expansion, and both the end of an expansion and an expansion error hide the
 * refresh progress.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116126$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Audio116126 activity;
  
  public Audio116126$PlaylistManagerReceiver(Audio116126 activity)
  {
    super();
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action;

    action = intent.getAction();

    if ("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      boolean samePlaylist;

      // Computed before activity.playlist is replaced, so it compares the service's playlist with
      // the old local one; it stays true when the service holds no playlist.
      samePlaylist = (activity.audioService != null);

      if (samePlaylist && (activity.audioService.getPlaylist() != null))
      {
        samePlaylist = activity.audioService.getPlaylist().matches(activity.playlist);
      }

      // Modes come from preferences, so the user's last choices override whatever the incoming
      // playlist was built with.
      RepeatMode mode;
      mode = activity.getRepeatMode();

      PlaylistMode playlistMode;
      playlistMode = activity.getPlaylistMode();

      Playlist newPlaylist;
      newPlaylist = Audio116126_PlaylistManager.getCurrentPlaylist();

      // A null result leaves the old playlist in place and skips every update.
      if (newPlaylist != null)
      {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(mode);
        activity.playlist.setPlaylistMode(playlistMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.updateListAdapter(activity.getListView());
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
        // Only the load path saves here; expandPlaylist already asks the manager to save after
        // expanding.
        activity.savePlaylist();

        // This hands the new list to the service even where syncServicePlaylist returned early
        // because the service's list did not match the new one, as long as it matched the old
        // local one.
        if (samePlaylist)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }

        activity.updateSeekBar();

        if (activity.audioService != null)
        {
          if (activity.isPlayingPlaylist())
          {
            // A paused playback restarts the progress ticker, as a Paused state broadcast would.
            if (activity.audioService.getState() == PlayerState.Paused)
            {
              if (activity.progressTimer != null)
              {
                activity.progressTimer.start();
              }
            }
          }
        }
      }
    }
    else if ("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // A failed load falls back to building the playlist from resources.
      activity.expandPlaylist();
    }
    else if ("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      boolean samePlaylist;

      // Same handoff as PLAYLIST_LOADED, without saving the playlist or refreshing the seek bar.
      samePlaylist = (activity.audioService != null);

      if (samePlaylist && (activity.audioService.getPlaylist() != null))
      {
        samePlaylist = activity.audioService.getPlaylist().matches(activity.playlist);
      }

      RepeatMode mode;
      mode = activity.getRepeatMode();

      PlaylistMode playlistMode;
      playlistMode = activity.getPlaylistMode();

      Playlist newPlaylist;
      newPlaylist = Audio116126_PlaylistManager.getCurrentPlaylist();

      if (newPlaylist != null)
      {
        activity.playlist = newPlaylist;
        activity.playlist.setRepeatMode(mode);
        activity.playlist.setPlaylistMode(playlistMode);
        activity.syncServicePlaylist(activity.playlist);
        activity.updateListAdapter(activity.getListView());
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());

        if (samePlaylist)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
      }

      // Progress is hidden even when no playlist came back.
      activity.hideProgress();
    }
    else if ("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    {
    }
    else if ("com.lorribex.jrwassouf.Audio116126.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String status;

      status = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");

      if (status != null)
      {
        // valueOf throws for an unknown status name; only ERROR_EXPANDING is acted on, ending the
        // progress that expandPlaylist showed.
        switch (PlaylistStatus.valueOf(status))
        {
        case ERROR_EXPANDING:
          activity.hideProgress();
          break;
        }
      }
    }
  }
}
