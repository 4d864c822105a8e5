/*
 * Scrolls the given view to the vertical offset saved in Audio116126.trackInfoScrollY, with x
 * fixed at 0.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {

	ScrollToBottomRunnable(Audio116126 activity, ScrollView scrollview) {
		this.audio = activity;
		this.scrollView = scrollview;
	}

	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}

	final Audio116126 audio;
	final ScrollView scrollView;
}
