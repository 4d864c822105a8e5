/*
 * Copies the service's playback position into Audio116128's seek bar and current time label. It
 * then reposts itself on the seek bar only while the service is playing, so the loop ends on its
 * own when playback stops.
 */
package com.lorribex.jrwassouf;

final class ProgressRunnable implements Runnable {

	ProgressRunnable(Audio116128 activity) {
		this.audio = activity;
	}

	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int duration = audio.audioService.getPosition();

				// A position of -1 shows 0:00 as the time; the bar is still given -1.
				if (duration != -1) {
					audio.seekBar.setProgress(duration);
					audio.setCurrentTime(TimeFormatter.format(duration));
				} else {
					audio.seekBar.setProgress(duration);
					audio.setCurrentTime("0:00");
				}

				// Runs again every second while playback goes on.
				if (audio.audioService.isPlaying())
					audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
			}
		}
	}

	final Audio116128 audio;
}
