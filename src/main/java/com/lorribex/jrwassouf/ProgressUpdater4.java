package com.lorribex.jrwassouf;

/**
 * Updates UI with current playing audio progress information.
 *
 * Android Java implementation for audio.
 */
final class ProgressUpdater4 implements Runnable {
	final Audio116151 activity;

	ProgressUpdater4(Audio116151 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getPosition();
				// A position of -1 shows 0:00 instead of a formatted time.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
				else {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}
				// Reposts every 1000 ms only while playing; after a pause a caller must post it
				// again to resume updates.
				if (activity.audioService.isPlaying()) {
					// repost if still playing
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);
				}
			}
		}
	}
}
