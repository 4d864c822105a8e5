/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's controls,
 * and only while the service is playing the activity's own playlist. A state change resets or
 * refreshes the seek bar, current-time text, play/pause buttons and ticker, then redraws the list.
 * A position change moves the seek bar, and text changes and errors set the track title. The
 * receiver reads and writes the activity's package-level fields directly, so those fields must
 * stay visible to it and may be null at any time.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives playback broadcasts from the audio service and updates the player controls.
 */
public class Audio116135$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio116135 activity;

    public Audio116135$AudioServiceReceiver(Audio116135 act)
    {
        this.activity = act;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        // Broadcasts that arrive while the service plays another playlist are dropped entirely, so
        // they cannot overwrite this screen's controls.
        if (activity.isPlayingThisPlaylist())
        {
            final BaseAdapter adapter;
            if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action))
            {
                final String stateName = intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
                // Enum.valueOf throws IllegalArgumentException on an unknown name and
                // NullPointerException when the extra is missing, so every STATE_CHANGED sender
                // must include a valid state name.
                final PlayerState state = PlayerState.valueOf(stateName);
                switch (state)
                {
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            final String text = activity.audioService.getNowPlayingText();
                            activity.setTrackTitle(text);
                        }
                        // Preparing counts as playing for the buttons, so pause is shown while the
                        // track is still buffering.
                        activity.updatePlayPauseButtons(true);

                        if (this.activity.tickerTask != null)
                        {
                            if (activity.currentTimeView != null)
                            {
                                // The ticker started in the Paused branch is stopped and the time
                                // view is forced visible, so the view does not stay in whatever
                                // state the ticker last left it in; this happens only when the
                                // time view has been found.
                                activity.tickerTask.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (this.activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        Audio116135 act = this.activity;
                        // updateSeekBar re-reads duration and position from the service and posts
                        // progressRunnable when the service is playing, so the bar starts moving
                        // again.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);

                        if (this.activity.tickerTask != null)
                        {
                            if (activity.currentTimeView != null)
                            {
                                activity.tickerTask.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        if (this.activity.tickerTask != null)
                        {
                            // The ticker runs only while paused; the Preparing, Playing and
                            // Stopped branches stop it again.
                            activity.tickerTask.start();
                        }
                        break;
                    case Stopped:
                        // The activity clears seekBar in onStop, so it is looked up again here
                        // before being reset to 0.
                        if (this.activity.seekBar == null)
                        {
                            activity.seekBar = (SeekBar) this.activity
                                    .findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");

                        activity.updatePlayPauseButtons(false);

                        if (this.activity.tickerTask != null)
                        {
                            if (activity.currentTimeView != null)
                            {
                                activity.tickerTask.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // The title is cleared only while it still shows a track, which leaves the
                        // no-track message in place.
                        if (activity.statusText != null &&
                            !activity.statusText.equals(
                                activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // The adapter is notified after every state change so the rows are redrawn with
                // the new player state.
                adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // A missing extra gives position 0, which resets the bar and shows the
                    // formatted zero time.
                    final int position = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    final String time = TimeFormatter.format(position);
                    activity.setCurrentTimeText(time);
                }
                else
                {
                    Audio116135 act = this.activity;
                }
            }
            else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Audio116135 act = this.activity;
                String text;
                String extra = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
                // Null or empty now-playing text falls back to the no-track string.
                if (extra == null || extra.length() == 0)
                {
                    text = activity.getString(R.string.no_track);
                }
                else
                {
                    // if the player is stopped, we don't show the status text
                    if (activity.audioService != null &&
                        activity.audioService.getState() == PlayerState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track)))
                    {
                        text = "";
                    }
                    else
                    {
                        text = extra;
                    }
                }
                activity.setTrackTitle(text);
            }
            else if ("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action))
            {
                // nothing to do
            }
            else if ("com.lorribex.jrwassouf.broadcast.ERROR".equals(action))
            {
                // A missing message leaves the title as it was.
                String extra = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
                if (extra != null)
                {
                    activity.setTrackTitle(extra);
                }
            }
        }
    }
}
