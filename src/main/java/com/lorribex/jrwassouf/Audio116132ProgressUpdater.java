package com.lorribex.jrwassouf;

/**
 * Runnable that shows the playback position on the seek bar and time label, and re-posts itself
 * every second while the service is playing.
 */
final class Audio116132ProgressUpdater
        implements Runnable {

    Audio116132ProgressUpdater(Audio116132 audio116132) {
        activity = audio116132;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) if (activity.seekBar != null) {
            int i = activity.audioService.getPosition();
            // A position of -1 is shown as "0:00" rather than formatted, while the bar still
            // receives the raw value.
            if (i != -1) {
                activity.seekBar.setProgress(i);
                activity.setCurrentTime(TimeFormatter.format(i));
            } else {
                activity.seekBar.setProgress(i);
                activity.setCurrentTime("0:00");
            }
            // Keep polling once a second while playback is running
            if (activity.audioService.isPlaying())
                activity.seekBar.postDelayed(activity.seekBarRunnable, 1000L);
        } else {
            // With no bound service or no seek bar, nothing is polled or rescheduled.
        }
    }

    private final Audio116132 activity;
}
