/*
 * Restores a scroll position when run, reading the activity's trackInfoScrollY at run time rather
 * than at construction, and always keeps the horizontal offset at zero.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

/** Scrolls the view back to the saved vertical position. */
final class ScrollToEndRunnableAlt implements Runnable {
	private final ScrollView scrollView;
	private final Audio116150 activity;
	ScrollToEndRunnableAlt(Audio116150 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
	}
}
