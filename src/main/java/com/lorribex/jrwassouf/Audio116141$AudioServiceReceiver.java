/*
 * Turns the audio service's broadcasts into updates of the Audio116141 screen. onReceive ignores
 * every broadcast unless the service holds the activity's playlist. It then handles state changes,
 * position updates, now-playing text and errors by calling the activity's package-private methods
 * and fields. parseState guards the enum conversion, so a missing or unknown state drops the
 * broadcast.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio116141$AudioServiceReceiver extends BroadcastReceiver {
   /**
    * Activity whose views and fields are updated; set once in the constructor.
    */
   final Audio116141 activity;

   public Audio116141$AudioServiceReceiver(Audio116141 activity) {
      this.activity = activity;
   }

   private static PlayerState parseState(String stateStr) {
      if (stateStr == null) {
         return null;
      }
      try {
         return PlayerState.valueOf(stateStr);
      }
      catch (IllegalArgumentException e) {
         return null;
      }
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Broadcasts about another playlist's playback are ignored, so this screen never shows
      // progress or state that belongs to a different list.
      if (activity.isPlayingThisPlaylist()) {
         if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action)) {
            String stateStr = intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
            PlayerState state = parseState(stateStr);
            if (state == null) {
               return;
            }

            switch (state) {
            // Preparing shows the pause button, the service's now-playing text and a position of
            // 0:00 before playback begins.
            case Preparing:
               if (activity.audioService != null) {
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               }
               activity.updatePlayPauseButtons(true);
               activity.stopBlinking();
               if (activity.seekBar != null) {
                  activity.seekBar.setProgress(0);
               }
               activity.setCurrentTime("0:00");
               break;

            // The title is blanked unless it already reads the no_track text, which is left in
            // place.
            case Stopped:
               activity.resetSeekBar();
               activity.updatePlayPauseButtons(false);
               activity.stopBlinking();
               if (activity.statusText != null &&
                   !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  activity.setTrackTitle("");
               }
               break;

            // updateSeekBar also posts the periodic progress update while the service is playing.
            case Playing:
               activity.updateSeekBar();
               activity.updatePlayPauseButtons(true);
               activity.stopBlinking();
               break;

            case Paused:
               // Paused shows the play button and starts the current time blinking.
               activity.updatePlayPauseButtons(false);
               activity.startBlinking();
               break;

            default:
               break;
            }
            // Notify list view, at least
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
               int newPos = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(newPos);
               activity.setCurrentTime(TimeFormatter.format(newPos));
            }
         }
         else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlaying = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");

            // Missing or empty text shows no_track. Non-empty text is replaced by an empty title
            // while the service is stopped, unless the title currently reads no_track; for
            // example, stale text arriving after a stop does not reappear.
            if (nowPlaying != null && nowPlaying.length() != 0) {
               if (activity.audioService != null &&
                   activity.audioService.getState() == PlayerState.Stopped &&
                   activity.statusText != null &&
                   !activity.statusText.equals(activity.getString(R.string.no_track))) {
                  nowPlaying = "";
               }
            }
            else {
               nowPlaying = activity.getString(R.string.no_track);
            }

            activity.setTrackTitle(nowPlaying);
         }
         else if (!"com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action)
               && "com.lorribex.jrwassouf.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches here; TRACK_CHANGED and unknown actions do nothing. A null
            // message leaves the title unchanged.
            String text = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
            if (text != null) {
               activity.setTrackTitle(text);
            }
         }
      }
   }
}
