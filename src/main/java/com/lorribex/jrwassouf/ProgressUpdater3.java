/*
 * Runnable that pushes the playback service's position into the seek bar and time label, then
 * posts the activity's positionUpdater again one second later while playing.
 */
package com.lorribex.jrwassouf;

final class ProgressUpdater3 implements Runnable {

    ProgressUpdater3(Audio116145 activity) {
        this.activity = activity;
    }

    public final void run() {
        if(activity.audioService == null)
            return;
        if(activity.seekBar != null) {
            int currentPosition = activity.audioService.getPosition();
            // A position of -1 still reaches the seek bar, but the label reads 0:00; with no
            // service or seek bar nothing is updated or reposted.
            if(currentPosition != -1) {
                activity.seekBar.setProgress(currentPosition);
                activity.setCurrentTime(TimeFormatter.format(currentPosition));
            } else {
                activity.seekBar.setProgress(currentPosition);
                activity.setCurrentTime("0:00");
            }
            if(activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            }
        }
    }

    private final Audio116145 activity;
}
