package com.lorribex.jrwassouf;

/**
 * Runs on the seek bar's thread through postDelayed.
 */
final class ProgressUpdater
implements Runnable
{
	final Audio116134 activity;
	
	ProgressUpdater(Audio116134 owner)
	{
		activity = owner;
	}
	
	// Queries the service for the track's progress,
	// then updates the seek progress and schedules another update
	// if playback is in progress
	@Override
	public final void run()
	{
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int millis = activity.audioService.getPosition();
				// -1 means the service has no position; the bar is set to -1 and the time reads
				// "0:00".
				if (millis != -1) {
					activity.seekBar.setProgress(millis);
					activity.setCurrentTimeText(TimeFormatter.format(millis));
				}
				else {
					activity.seekBar.setProgress(millis);
					activity.setCurrentTimeText("0:00");
				}
				if (activity.audioService.isPlaying()) {
					// Reposts itself every 1000 ms only while playing; once playback stops, the
					// chain ends until someone posts it again.
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);
				}
			}
			else {
				// Service exists, but seek bar is null: nothing is polled or rescheduled
			}
		}
	}
}
