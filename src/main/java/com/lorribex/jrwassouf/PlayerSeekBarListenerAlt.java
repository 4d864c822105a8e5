package com.lorribex.jrwassouf;

import android.widget.SeekBar;

/**
 * Handles scrub events on the player seek bar. When the user drags the
 * thumb the audio service is seeked to the corresponding position and
 * the displayed elapsed time is updated. Progress changes not made by
 * the user are ignored.
 */
final class PlayerSeekBarListenerAlt implements SeekBar.OnSeekBarChangeListener {

    final Audio116141 activity;

    PlayerSeekBarListenerAlt(final Audio116141 activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) { }

    @Override
    public final void onProgressChanged(SeekBar bar, int value, boolean tracking) {
        // tracking is the fromUser argument, so progress set by ProgressUpdateRunnableAlt never
        // seeks the service back.
        if (tracking && activity.audioService != null) {
            // Seeks only when this activity's playlist is playing. The label still follows the
            // thumb.
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(value);
            }
            activity.setCurrentTime(TimeFormatter.format(value));
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) { }
}
