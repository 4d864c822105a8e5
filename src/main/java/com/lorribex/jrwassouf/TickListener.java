package com.lorribex.jrwassouf;

import android.view.View;

final class TickListener implements Runnable {

	TickListener(Audio116128 activity) {
		this.audio = activity;
	}

	// Flips the time label's visibility on each tick so that it blinks.
	public final void run() {
		if (audio.currentTimeView != null) {
			// INVISIBLE keeps the label's space while it is hidden.
			if (audio.finishing) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			audio.finishing = !audio.finishing;
		}
	}

	final Audio116128 audio;
}
