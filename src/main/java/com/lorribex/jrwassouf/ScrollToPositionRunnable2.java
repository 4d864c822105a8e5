/*
 * When run, scrolls the given view to x 0 and the activity's trackInfoScrollY, read at run time
 * rather than at construction.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Audio116136 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio116136 audioActivity, ScrollView scroller) {
        activity = audioActivity;
        scrollView = scroller;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
