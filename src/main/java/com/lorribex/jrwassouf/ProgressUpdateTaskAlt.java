/*
 * Polls the service's elapsed position into the seek bar and the time label. It re-posts the
 * activity's seekUpdater every 1000 ms only while playing, so the loop ends when playback stops.
 */
package com.lorribex.jrwassouf;

final class ProgressUpdateTaskAlt implements Runnable {
	ProgressUpdateTaskAlt(Audio116136 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.audioService != null) {
			if (this.activity.seekBar != null) {
				int elapsed = this.activity.audioService.getPosition();
				
				// A -1 position is passed to the seek bar unchanged, while the label falls back to
				// 0:00.
				if (elapsed != -1) {
					this.activity.seekBar.setProgress(elapsed);
					this.activity.setCurrentTime(TimeFormatter.format(elapsed));
				} else {
					this.activity.seekBar.setProgress(elapsed);
					this.activity.setCurrentTime("0:00");
				}
				
				if (this.activity.audioService.isPlaying()) {
					this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
				}
			} else {
				// No seek bar: nothing is polled or rescheduled.
			}
		}
	}
	
	final Audio116136 activity;
}
