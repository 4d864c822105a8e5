package com.lorribex.jrwassouf;

import android.view.View;

/**
 * Periodically toggles visibility of the time progress display.
 *
 * Android Java implementation for audio.
 */
final class VisibilityToggler2 implements Runnable {
	final Audio116153 activity;

	VisibilityToggler2(Audio116153 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Does not repost itself; with no currentTimeView the flag stays unchanged. A true
		// finishing value shows the view, then flips so the next run hides it.
		if (activity.currentTimeView != null) {
			if (activity.finishing) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			activity.finishing = !activity.finishing;
		}
	}
}
