package com.lorribex.jrwassouf;

/**
 * Periodic UI-thread runnable that keeps the player seek bar and
 * elapsed-time label in sync with the audio service playback position.
 * Reposts the activity's progress runnable via
 * {@link android.view.View#postDelayed} while playback is active.
 */
final class ProgressUpdateRunnableAlt implements Runnable {

    final Audio116141 activity;

    ProgressUpdateRunnableAlt(final Audio116141 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no audio service the runnable does nothing and does not repost.
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // -1 means no position is available. The label then reads 0:00 instead of
                // formatting -1.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }

                // Reposts only while playing, at 1000 ms, giving one update per second. After
                // pause or stop the loop ends until progressRunnable is posted again.
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000);
                }
            } else {
            }
        }
    }
}
