/*
 * Applies the playlist manager's results to Audio116141. After a load or an expansion it takes the
 * manager's static current playlist, reapplies the stored repeat and shuffle modes, syncs the
 * audio service and refreshes the list and indicators. A failed load starts an expansion, and a
 * finished or failed expansion hides the progress spinner. The service is handed the new playlist
 * only if it was playing the old one or nothing.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116141$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio116141 activity;

   public Audio116141$PlaylistManagerReceiver(Audio116141 activity) {
      this.activity = activity;
   }

   private static PlaylistStatus parseStatus(String statusStr) {
      if (statusStr == null) {
         return null;
      }
      try {
         return PlaylistStatus.valueOf(statusStr);
      }
      catch (IllegalArgumentException e) {
         return null;
      }
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      boolean syncService = true;
      String action = intent.getAction();

      // syncService ends false when no service is bound, or when the service holds a non-null
      // playlist from another source. Because && binds tighter than ||, a bound service with no
      // playlist keeps it true.
      if ("com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Only push the new playlist to the service if it was playing ours (or nothing)
         if (activity.audioService == null || activity.audioService.getPlaylist() != null
               && !activity.audioService.getPlaylist().matches(activity.playlist)) {
            syncService = false;
         }

         // Modes are read before the playlist is swapped, so the stored choices override whatever
         // the loaded playlist carried.
         RepeatMode repeatMode = activity.getRepeatMode();
         PlaylistMode playlistMode = activity.getPlaylistMode();

         // A null playlist from the manager leaves the activity unchanged.
         Playlist extractedList = Audio116141_PlaylistManager.getCurrentPlaylist();

         if (extractedList != null) {
            activity.playlist = extractedList;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);

            activity.syncServicePlaylist(activity.playlist);
            activity.updateListAdapter(activity.getListView());
            activity.updateIndicators();

            // Always save after refresh
            activity.savePlaylist();

            // syncService is true only with a bound service, since the null case set it false
            // above.
            if (syncService) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refreshPlaylist();
            }

            activity.updateSeekBar();

            // Blinking resumes when the loaded list is the one the service has paused.
            if (activity.audioService != null && activity.isPlayingThisPlaylist()
                  && activity.audioService.getState() == PlayerState.Paused) {
               activity.startBlinking();
            }
         }
      }
      else if ("com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
         // No playlist to load - expand
         activity.expandPlaylist();
      }
      else if ("com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
         // Same sync rule as for a loaded playlist. An expanded playlist is not saved here,
         // because expandPlaylist asks the manager to save after expanding.
         if (activity.audioService == null || activity.audioService.getPlaylist() != null
               && !activity.audioService.getPlaylist().matches(activity.playlist)) {
            syncService = false;
         }

         RepeatMode repeatMode = activity.getRepeatMode();
         PlaylistMode playlistMode = activity.getPlaylistMode();

         Playlist extractedList = Audio116141_PlaylistManager.getCurrentPlaylist();

         if (extractedList != null) {
            activity.playlist = extractedList;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlaylistMode(playlistMode);

            activity.syncServicePlaylist(activity.playlist);
            activity.updateListAdapter(activity.getListView());
            activity.updateIndicators();

            if (syncService) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refreshPlaylist();
            }
         }
         // Progress is hidden even when the manager has no playlist to hand over.
         activity.hideProgress();
      }
      else if (!"com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            && "com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.ERROR".equals(action)) {
         // Only ERROR reaches this branch; PLAYLIST_SAVED needs nothing. Of the error statuses,
         // only ERROR_EXPANDING hides progress.
         String statusStr = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS");
         PlaylistStatus status = parseStatus(statusStr);
         if (status != null) {
            switch (status) {
            case ERROR_EXPANDING:
               activity.hideProgress();
               break;
            default:
               break;
            }
         }
      }
   }
}
