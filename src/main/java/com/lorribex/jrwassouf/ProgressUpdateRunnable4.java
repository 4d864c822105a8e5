/*
 * Updates the seek bar and current-time text from the player position, posting
 * activity.progressUpdater again one second later while playing.
 */
package com.lorribex.jrwassouf;

final class ProgressUpdateRunnable4 implements 
		Runnable
{
	final Audio116155 activity;
	
	ProgressUpdateRunnable4(Audio116155 audio116155) {
		activity = audio116155;
	}
	
	@Override
	public void run() {
		if (activity.audioService == null) {
			return;
		} else if (activity.seekBar != null) {
			int i = activity.audioService.getPosition();
			// A position of -1 still goes to the seek bar, but the text shows 0:00 instead of a
			// formatted -1.
			if (i != -1) {
				activity.seekBar.setProgress(i);
				activity.setCurrentTimeText(TimeFormatter.format(i));
			} else {
				activity.seekBar.setProgress(i);
				activity.setCurrentTimeText("0:00");
			}
			if (activity.audioService.isPlaying()) {
				activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
				return;
			}
		} else {
			// Without a seek bar, no repost is made.
			return;
		}
	}
}
