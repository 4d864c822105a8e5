/*
 * Turns broadcasts from the audio service into updates of the Audio116126 screen: player state
 * changes, seek position, now-playing text and error messages. It reads and writes the activity's
 * package-visible fields directly, including seekBar, progressTimer, timeCurrentView, statusText
 * and audioService, and calls its helpers for the title, time label, buttons and seek bar. Nothing
 * happens unless the activity's playlist matches the playlist the service holds, so broadcasts
 * about another playlist leave this screen untouched. The activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio116126$AudioServiceReceiver extends BroadcastReceiver
{
  final Audio116126 activity;
  
  public Audio116126$AudioServiceReceiver(Audio116126 activity)
  {
    super();
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action;

    action = intent.getAction();

    // isPlayingPlaylist is false when the service is unbound or either playlist is null, so every
    // action is skipped then.
    if (activity.isPlayingPlaylist())
    {
      PlayerState state;
      String stateString;

      if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action))
      {
        stateString = intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
        // valueOf throws IllegalArgumentException for a string that is not a PlayerState name, and
        // NullPointerException when the extra is missing.
        state = PlayerState.valueOf(stateString);

        switch (state)
        {
        // A track is starting: show its title, show the pause button and reset the bar and elapsed
        // time to zero.
        case Preparing:
          if (activity.audioService != null)
          {
            activity.setTrackTitle(activity.audioService.getNowPlayingText());
          }

          activity.updatePlayPauseButtons(true);

          // Within this receiver the ticker is started only on Paused, so each other state stops
          // it and makes the elapsed-time view visible again.
          if ((activity.progressTimer != null) && (activity.timeCurrentView != null))
          {
            activity.progressTimer.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
          }

          if (activity.seekBar != null)
          {
            activity.seekBar.setProgress(0);
          }

          activity.setTimeCurrent("0:00");
          break;

        case Playing:
          activity.updateSeekBar();
          activity.updatePlayPauseButtons(true);

          if ((activity.progressTimer != null) && (activity.timeCurrentView != null))
          {
            activity.progressTimer.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
          }
          break;

        case Paused:
          activity.updatePlayPauseButtons(false);

          if (activity.progressTimer != null)
          {
            activity.progressTimer.start();
          }
          break;

        case Stopped:
          // onStop clears seekBar, so it is looked up again before being reset.
          if (activity.seekBar == null)
          {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
          }

          if (activity.seekBar != null)
          {
            activity.seekBar.setProgress(0);
          }

          activity.setTimeCurrent("0:00");
          activity.updatePlayPauseButtons(false);

          if ((activity.progressTimer != null) && (activity.timeCurrentView != null))
          {
            activity.progressTimer.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
          }

          // The title is blanked unless it already shows the no-track string, so that placeholder
          // stays visible after stopping.
          if (activity.statusText != null)
          {
            if (!activity.statusText.equals(activity.getString(R.string.no_track)))
            {
              activity.setTrackTitle("");
            }
          }
          break;
        }

        // Redraws the rows so they reflect the new player state.
        BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

        if (adapter != null)
        {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action))
      {
        if (activity.seekBar != null)
        {
          // The position defaults to 0 when the extra is absent, and the same value drives the bar
          // and the formatted elapsed time.
          int seekPosition = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);

          activity.seekBar.setProgress(seekPosition);
          activity.setTimeCurrent(TimeFormatter.format(seekPosition));
        }
      }
      else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String nowPlaying = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");

        // A missing or empty text is replaced by the no-track string.
        if ((nowPlaying == null) || (nowPlaying.length() == 0))
        {
          nowPlaying = activity.getString(R.string.no_track);
        }
        else
        {
          // While the service is stopped, a real title is blanked unless the title already shows
          // the no-track string, matching the Stopped case.
          if ((activity.audioService != null) &&
              (activity.audioService.getState() == PlayerState.Stopped))
          {
            if ((activity.statusText != null))
            {
              if (!activity.statusText.equals(activity.getString(R.string.no_track)))
              {
                nowPlaying = "";
              }
            }
          }
        }

        activity.setTrackTitle(nowPlaying);
      }
      else if ("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action))
      {
      }
      else if ("com.lorribex.jrwassouf.broadcast.ERROR".equals(action))
      {
        // A missing message leaves the title unchanged.
        String msg = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");

        if (msg != null)
        {
          activity.setTrackTitle(msg);
        }
      }
    }
  }
}
