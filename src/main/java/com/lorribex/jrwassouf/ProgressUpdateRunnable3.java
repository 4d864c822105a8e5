package com.lorribex.jrwassouf;

/**
 * Periodic UI-thread runnable that keeps the player seek bar and
 * elapsed-time label in sync with the audio service playback position.
 * Reposts the activity's progress runnable via
 * {@link android.view.View#postDelayed} while playback is active.
 */
final class ProgressUpdateRunnable3 implements Runnable {

    final Audio116140 activity;

    ProgressUpdateRunnable3(final Audio116140 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no audio service the runnable does nothing and does not repost.
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int current = activity.audioService.getPosition();
                // -1 means no position is available. The label then reads 0:00 instead of
                // formatting -1.
                if (current != -1) {
                    activity.seekBar.setProgress(current);
                    activity.setCurrentTime(TimeFormatter.format(current));
                } else {
                    activity.seekBar.setProgress(current);
                    activity.setCurrentTime("0:00");
                }

                // Reposts only while playing, at 1000 ms, so there is one update per second. Once
                // paused or stopped, the loop ends until progressRunnable is posted again.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                }
            }
        }
    }
}
