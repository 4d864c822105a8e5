package com.lorribex.jrwassouf;

import android.widget.SeekBar;

/**
 * Handles scrub events on the player seek bar. When the user drags the
 * thumb the audio service is seeked to the corresponding position and
 * the displayed elapsed time is updated. Progress changes not made by
 * the user are ignored.
 */
final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio116140 activity;

    PlayerSeekBarListener(final Audio116140 activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar sb) { }

    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        // Progress set by ProgressUpdateRunnable3 arrives with fromUser false, so periodic updates
        // never seek the service back.
        if (fromUser && activity.audioService != null) {
            // Seeks only when this activity's playlist is the one playing. The time label follows
            // the thumb either way.
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /** No-op - the seek position is applied in {@link #onProgressChanged} before release. */
    @Override
    public final void onStopTrackingTouch(SeekBar sb) { }
}
