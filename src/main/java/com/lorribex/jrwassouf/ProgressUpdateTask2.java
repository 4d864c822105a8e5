/*
 * Refreshes the seek bar and time text from the audio service's position and, while playing,
 * reposts progressUpdater on the seek bar one second later, forming a once-a-second loop that
 * stops once playback stops. Nothing runs while either is null.
 */
package com.lorribex.jrwassouf;

final class ProgressUpdateTask2 implements Runnable {
	final Audio116148 activity;
	ProgressUpdateTask2(Audio116148 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.audioService != null) {
			if (this.activity.seekBar != null) {
				final int p = this.activity.audioService.getPosition();

				// -1 means no position is available.
				if (p != -1) {
					this.activity.seekBar.setProgress(p);
					this.activity.setTimeText(TimeFormatter.format(p));
				} else {
					this.activity.seekBar.setProgress(p);
					this.activity.setTimeText("0:00");
				}

				if (this.activity.audioService.isPlaying()) {
					this.activity.seekBar.postDelayed(
							this.activity.progressUpdater,
							1000L);
				}
			}
		}
	}
}
