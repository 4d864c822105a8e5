/*
 * Scrolls the held scroll view to the Audio116137 trackInfoScrollY at x 0, using the value current
 * when run executes.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScrollToPositionRunnableB implements Runnable {
    final Audio116137 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnableB(Audio116137 audioActivity, ScrollView scroller) {
        activity = audioActivity;
        scrollView = scroller;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
