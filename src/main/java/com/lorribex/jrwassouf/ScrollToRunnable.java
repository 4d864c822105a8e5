package com.lorribex.jrwassouf;

import android.widget.ScrollView;

/**
 * Restores the scroll position of the track info display area.
 *
 * Android Java implementation for audio.
 */
final class ScrollToRunnable implements Runnable {
	final Audio116151 activity;
	final ScrollView view;

	ScrollToRunnable(Audio116151 activity, ScrollView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void run() {
		// X is always reset to 0; only the saved vertical offset is restored.
		view.scrollTo(0, activity.trackInfoScrollY);
	}
}
