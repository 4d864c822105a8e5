/*
 * Keeps the player screen in step with broadcasts from the audio service. Every broadcast is
 * ignored unless isPlayingFromPlaylist shows that the activity's playlist is the one the service
 * holds. State changes set the play and pause buttons, the seek bar, the time text and the
 * blinking, and then redraw the list. Position updates move the seek bar and the current time.
 * Now-playing text and error text go to the track title through setTrackTitleText, which also
 * records it in statusText.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio116155$AudioServiceReceiver extends BroadcastReceiver {

    final Audio116155 activity;

    public Audio116155$AudioServiceReceiver(Audio116155 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Without this gate, broadcasts about a playlist from another screen would overwrite this
        // screen's controls.
        if (this.activity.isPlayingFromPlaylist()) {

            if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action)) {
                String statusName = intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
                // Enum valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the extra is missing.
                PlayerState playState = PlayerState.valueOf(statusName);

                switch (playState) {
                // A new track is starting: the title comes from the service, and the seek bar and
                // current time go back to zero.
                case Preparing: {

                    if (this.activity.audioService != null)
                        this.activity.setTrackTitleText(this.activity.audioService.getNowPlayingText());
                    this.activity.updatePlayPauseButtons(true);

                    this.activity.stopTimeBlink();

                    if (this.activity.seekBar != null)
                        this.activity.seekBar.setProgress(0);
                    activity.setCurrentTimeText("0:00");
                    break;
                }

                case Stopped: {
                    this.activity.resetProgress();

                    this.activity.updatePlayPauseButtons(false);
                    this.activity.stopTimeBlink();

                    // The title is blanked only when it is not already the no_track text, so a "no
                    // track" message stays on screen.
                    if (this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitleText("");
                    }

                    break;
                }

                case Playing: {
                    this.activity.refreshSeekBar();
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopTimeBlink();
                    break;
                }

                // Paused is the only state that starts the blinking current time; Preparing,
                // Stopped and Playing all stop it.
                case Paused: {
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.startTimeBlink();
                    break;
                }

                default:
                    break;
                }

                // The rows are redrawn after every state change so they show the new state. The
                // cast expects the adapter to be a BaseAdapter.
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();

            } else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action)) {

                if (this.activity.seekBar != null) {

                    // The position is in the units of the seek bar's max, which refreshSeekBar
                    // takes from the service's duration. A missing extra reads as 0.
                    int position = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);

                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String message = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes no_track. When the service is stopped and the
                // title is not already no_track, the text is blanked instead, so a stopped player
                // shows an empty title.
                if (message == null || message.length() == 0)
                    message = this.activity.getString(R.string.no_track);
                else if (this.activity.audioService != null
                        && this.activity.audioService.getState() == PlayerState.Stopped
                        && this.activity.statusText != null
                        && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    message = "";
                }
                this.activity.setTrackTitleText(message);
            } else if ("com.lorribex.jrwassouf.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title unchanged.
                if (message != null)
                    this.activity.setTrackTitleText(message);
            }
        }
    }

}
