package com.lorribex.jrwassouf;

import android.view.View;

/**
 * Periodically toggles visibility state of a view.
 *
 * Android Java implementation for audio.
 */
final class VisibilityToggler implements Runnable {
	final Audio116151 activity;

	VisibilityToggler(Audio116151 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Does not repost itself; with no blinkView the flag stays unchanged. A true flag shows
		// the view, then flips so the next run hides it.
		if (activity.currentTimeView != null) {
			if (activity.pendingFlag) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			activity.pendingFlag = !activity.pendingFlag;
		}
	}
}
