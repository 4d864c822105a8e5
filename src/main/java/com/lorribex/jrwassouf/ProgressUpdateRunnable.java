/*
 * Moves the seek bar and current-time label to the service's position. While the service is
 * playing, it posts activity.progressRunnable again after one second, so the view refreshes once a
 * second until playback stops.
 */
package com.lorribex.jrwassouf;

final class ProgressUpdateRunnable implements Runnable
{
    final Audio116129 activity;

    ProgressUpdateRunnable(Audio116129 activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (activity.audioService != null)
        {
            if (activity.seekBar != null)
            {
                int currentPosition = activity.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the label reads 0:00 instead of
                // formatting -1.
                if (currentPosition != -1)
                {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTime(TimeFormatter.format(currentPosition));
                }
                else
                {
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying())
                {
                    // Nothing reposts once isPlaying is false, which ends the refresh cycle.
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
                }
            }
        }
    }
}
