/*
 * Reads the player position once and shows it on the seek bar and time label, then reposts
 * seekUpdater to the seek bar after 1000 ms while playing, so updates repeat each second until
 * playback stops.
 */
package com.lorribex.jrwassouf;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio116137 activity;

    ProgressUpdateRunnable2(Audio116137 audioActivity) {
        activity = audioActivity;
    }

    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int position = activity.audioService.getPosition();
                // Example: a position of -1 still goes to setProgress, but the label shows 0:00
                // instead of a formatted -1.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter
                            .format(position));
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar
                            .postDelayed(
                                    activity.seekUpdater, 1000);
                }
            }
        }
    }
}
