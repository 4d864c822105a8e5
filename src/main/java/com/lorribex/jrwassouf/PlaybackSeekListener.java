/*
 * Turns user drags of the seek bar into seeks on the activity's audio service and updates the
 * shown time; touch start and stop do nothing.
 */
package com.lorribex.jrwassouf;

import android.widget.SeekBar;

final class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio116137 activity;

    PlaybackSeekListener(Audio116137 audioActivity) {
        activity = audioActivity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Only user moves count, so setProgress calls from the progress updater never feed back
        // into seekTo.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlaybackActive()) {
                activity.audioService.seekTo(progress);
            }
            // The label follows the thumb even when playback is inactive and no seek is made.
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
