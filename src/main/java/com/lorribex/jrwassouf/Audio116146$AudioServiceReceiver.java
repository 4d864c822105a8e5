/*
 * Mirrors AudioService broadcasts onto the Audio116146 screen. State changes update the play/pause
 * buttons, seek bar, time text and list rows; position broadcasts move the seek bar; text
 * broadcasts set the track title; error broadcasts show their message. Every broadcast is ignored
 * unless the activity's playlist is the one the service is playing. All updates go through the
 * activity's package-private fields and methods.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver for AudioService broadcasts
 */
public class Audio116146$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views this receiver updates; onStart registers one instance and onStop
     * unregisters it.
     */
    final Audio116146 activity;

    public Audio116146$AudioServiceReceiver(Audio116146 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Don't update the seekbar, mediabar or rows if the playlist isn't currently playing
        if (!activity.isPlayingPlaylist()) {
            return;
        }
        if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action)) {
            String stateString = intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
            // The STATE extra must hold the exact name of a PlayerState constant; Enum.valueOf
            // throws for any other string, null included.
            PlayerState state = PlayerState.valueOf(stateString);
            switch (state) {
                // A new track is being prepared: take its title from the service, show the pause
                // button, stop blinking and reset the position to zero before any POSITION_CHANGED
                // arrives.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");
                    break;
                case Stopped:
                    // Stopped: zero the position and show the play button; blinking stops so the
                    // time text is left visible.
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlinking();
                    // Don't overwrite the status message if it's the standard "no track" message
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    // Playing: refreshSeekBar reads duration and position from the service and
                    // schedules the next progress tick.
                    activity.refreshSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlinking();
                    break;
                case Paused:
                    // Paused: show the play button and blink the current time until another state
                    // arrives.
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlinking();
                    break;
                default: 
                    break;
            }
            // All rows are redrawn after every state broadcast, whichever state it carried.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action)) {
            // Update the current position.
            if (activity.seekBar != null) {
                // Position defaults to 0 when the extra is missing; the same value drives both the
                // bar and the formatted time.
                int seekPosition = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(seekPosition);
                activity.setCurrentTime(TimeFormatter.format(seekPosition));
            }
        } else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            // Set the new track title.
            String nowPlayingText = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
            // A non-empty text is blanked while the service is stopped, unless the title currently
            // shows the no_track message; a missing or empty text becomes that message.
            if (nowPlayingText != null && nowPlayingText.length() != 0) {
                // Clear the text when stopped unless the status shows the standard "no track" message
                if (activity.audioService != null
                           && activity.audioService.getState() == PlayerState.Stopped
                           && activity.statusText != null
                           && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
            } else {
                nowPlayingText = activity.getString(R.string.no_track);
            }
            activity.setTrackTitle(nowPlayingText);
        } else if (!"com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action)
                && "com.lorribex.jrwassouf.broadcast.ERROR".equals(action)) {
            // TRACK_CHANGED is registered for but gets no handling; only ERROR reaches here, and a
            // null message leaves the title unchanged.
            String errorMessage = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
                activity.setTrackTitle(errorMessage);
            }
        }
    }
}
