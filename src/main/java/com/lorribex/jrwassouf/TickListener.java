package com.lorribex.jrwassouf;

final class TickListener implements Runnable {

	TickListener(Audio116128 activity) {
		this.audio = activity;
	}

	// Flips the time label's visibility on each tick so that it blinks.
	public final void run() {
		if (audio.currentTimeView != null) {
			// 0 is View.VISIBLE and 4 is View.INVISIBLE, so the label keeps its space while
			// hidden.
			if (audio.finishing) {
				audio.currentTimeView.setVisibility(0);
			} else {
				audio.currentTimeView.setVisibility(4);
			}

			audio.finishing = !audio.finishing;
		}
	}

	final Audio116128 audio;
}
