/*
 * Mirrors the audio service's broadcasts into the activity's controls. Each broadcast is first
 * checked against the activity's playlist, then dispatched on its action. State changes reset or
 * refresh the seek bar, the time text, the play/pause buttons and the progress ticker, then redraw
 * the list rows. Position changes move the seek bar, and now-playing text and error messages go to
 * the track title. The receiver reads and writes the activity's package-visible fields (seekBar,
 * progressTicker, currentTimeView, statusText, audioService) directly; the activity registers it
 * in onStart and unregisters it in onStop.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles messages broadcast by the audio service.
 */
public class Audio116151$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every handled broadcast updates; set once by the
     * constructor.
     */
    final Audio116151 activity;

    /**
     * Ctor.
     *
     * @param activity the activity
     */
    public Audio116151$AudioServiceReceiver(Audio116151 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped while no service is bound or while the service holds a playlist
        // that doesn't match this activity's one, so the controls only follow this activity's
        // playlist.
        if (activity.isServicePlayingPlaylist()) {
            if ("com.lorribex.jrwassouf.broadcast.STATE_CHANGED".equals(action)) {
                String str = intent.getStringExtra("com.lorribex.jrwassouf.extra.STATE");
                // valueOf throws IllegalArgumentException for a name that isn't a PlayerState
                // constant, and NullPointerException when the extra is absent.
                PlayerState state = PlayerState.valueOf(str);
                switch (state) {
                    case Stopped:
                        // onStop nulls seekBar, and normally updateControls finds it again;
                        // looking it up here keeps a stop broadcast from leaving the bar at its
                        // last position.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updateButtons(false);
                        // The ticker is stopped and the current-time view made visible together,
                        // so the time text ends up shown whatever the ticker last did with that
                        // view.
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already shows the no-track string, so
                        // that placeholder survives a stop.
                        if (activity.statusText != null
                                && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        activity.updateButtons(false);
                        if (activity.progressTicker != null) {
                            // Paused is the only state in this receiver that starts the ticker;
                            // Stopped, Preparing and Playing all stop it.
                            activity.progressTicker.start();
                        }
                        break;
                    case Preparing:
                        if (activity.audioService != null) {
                            // The title is read from the service, not from the intent, when a
                            // track starts preparing.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updateButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // updateControls re-reads duration and position from the service and
                        // schedules the progress updater, so the seek bar starts tracking the
                        // track that is now playing.
                        activity.updateControls();
                        activity.updateButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change so they can show the new state; the
                // cast requires the list adapter to extend BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.lorribex.jrwassouf.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing extra gives 0; the same value serves as seek-bar progress and,
                    // once formatted, as the current time.
                    int pos = intent.getIntExtra("com.lorribex.jrwassouf.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                }
            }
            else if ("com.lorribex.jrwassouf.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.lorribex.jrwassouf.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no-track string. Otherwise, while the service is
                // stopped and the title isn't that string, the title is blanked, matching the
                // Stopped handling above.
                if (title == null || title.length() == 0) {
                    title = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null
                        && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                    title = "";
                }
                activity.setTrackTitle(title);
            }
            else if ("com.lorribex.jrwassouf.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            }
            else if ("com.lorribex.jrwassouf.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.lorribex.jrwassouf.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (msg != null) {
                    activity.setTrackTitle(msg);
                }
            }
        }
    }
}
