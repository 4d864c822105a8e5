package com.lorribex.jrwassouf;

final class TimerTickListener implements Runnable {

	TimerTickListener(Audio116126 activity) {
		this.audio = activity;
	}

	// Flips the time label's visibility on each tick so that it blinks.
	public final void run() {
		if (audio.timeCurrentView != null) {
			// 0 is View.VISIBLE and 4 is View.INVISIBLE, so the label keeps its space while
			// hidden.
			if (audio.ready) {
				audio.timeCurrentView.setVisibility(0);
			} else {
				audio.timeCurrentView.setVisibility(4);
			}

			audio.ready = !audio.ready;
		}
	}

	final Audio116126 audio;
}
