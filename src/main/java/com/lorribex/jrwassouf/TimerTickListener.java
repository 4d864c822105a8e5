package com.lorribex.jrwassouf;

import android.view.View;

final class TimerTickListener implements Runnable {

	TimerTickListener(Audio116126 activity) {
		this.audio = activity;
	}

	// Flips the time label's visibility on each tick so that it blinks.
	public final void run() {
		if (audio.timeCurrentView != null) {
			// INVISIBLE keeps the label's space while it is hidden.
			if (audio.ready) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			audio.ready = !audio.ready;
		}
	}

	final Audio116126 audio;
}
