/*
 * Restores a scroll position when run, reading the activity's infoScrollY at run time rather than
 * at construction, and always keeps the horizontal offset at zero.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

/** Scrolls the view back to the saved vertical position. */
final class Audio116148ScrollToEndRunnable implements Runnable {
	private final ScrollView scrollView;
	private final Audio116148 activity;
	Audio116148ScrollToEndRunnable(Audio116148 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.activity.infoScrollY);
	}
}
