/*
 * Relays broadcasts from the audio service into Audio116150, but only while isPlayingThisPlaylist
 * holds, so a service playing another list leaves this screen alone. STATE_CHANGED switches on the
 * PlayerState name in its extra to reset or refresh the seek bar, title, play buttons and time
 * blinker, and then redraws the list. POSITION_CHANGED moves the seek bar,
 * NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows the error text in the title.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/*
 * This class listens for messages from the audio player service.
 */
public class AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose package-private fields and methods this receiver updates; it is
     * registered in onStart and unregistered in onStop.
     */
    final Audio116150 activity;

    /**
     * Create a new player service receiver.
     * @param instance The activity instance.
     */
    public AudioServiceReceiver(Audio116150 instance) {
        super();
        activity = instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // All broadcasts are ignored unless the service holds this activity's playlist, including
        // while the service is not bound.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action)) {
                String stateValue = intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
                // The STATE extra must hold the name of a PlayerState constant; valueOf throws for
                // anything else.
                switch (PlayerState.valueOf(stateValue)) {
                    // When a track starts preparing, the title comes from the service, pause
                    // shows, blinking stops, and the position resets to 0 before playback begins.
                    case Preparing: {
                        // Update the interface with the track's title.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        // Update the play buttons.
                        activity.updatePlayButtons(true);
                        activity.onPlaybackActive();

                        // Reset the seek bar.
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    }

                    // On stop the seek bar and time reset, play shows, and the title is cleared
                    // unless it already shows no_track.
                    case Stopped: {
                        // Reset the seek bar & playback timer.
                        activity.resetSeekBar();

                        // Update the play buttons.
                        activity.updatePlayButtons(false);
                        activity.onPlaybackActive();

                        // Clear the now playing view unless it shows no track.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }

                    // Playing re-reads position, duration and title from the service through
                    // updateControls, which also starts the position updates.
                    case Playing: {
                        activity.updateControls();

                        // Update the play buttons.
                        activity.updatePlayButtons(true);
                        activity.onPlaybackActive();
                        break;
                    }

                    // Paused shows play and makes the current time blink until the next active
                    // state.
                    case Paused:
                        // Update the play buttons.
                        activity.updatePlayButtons(false);
                        activity.onPlaybackPaused();
                        break;

                    default:
                        break;
                }

                // Every state change redraws the list so row markers follow the player.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action)) {
                // Display the current track position, but only if the
                // seek bar is visible.
                if (activity.seekBar != null) {
                    // A missing position extra is taken as 0; the seek bar moves only while it
                    // exists, since onStop clears it.
                    int seekPos = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    activity.setCurrentTime(TimeFormatter.format(seekPos));
                }
            } else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows no_track. Non-empty text is replaced by "" while
                // the service is stopped and the title does not show no_track, so a stopped player
                // keeps its cleared title.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    // A stopped player keeps the title cleared.
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlaying);
            } else if (!"com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action)
                    && "com.lorribex.jrwassouf.broadcast.ERROR".equals(action)) {
                // Something went wrong with the service.
                String errorText = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
                // Only a non-null error message replaces the title.
                if (errorText != null) {
                    activity.setTrackTitle(errorText);
                }
            }
        }
    }
}
