/*
 * Scrolls the given view vertically to the activity's saved track-info offset, reading that offset
 * when the runnable runs, not when it is built.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable {

	final Audio116177 activity;
	final ScrollView view;

	ScrollToPositionRunnable4(Audio116177 player, ScrollView scrollView) {
		activity = player;
		view = scrollView;
	}

	@Override
	public void run() {
		view.scrollTo(0, activity.trackInfoScrollY);
	}

}
