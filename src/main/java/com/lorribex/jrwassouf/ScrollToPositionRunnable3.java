package com.lorribex.jrwassouf;

import android.widget.ScrollView;

/**
 * Runnable that scrolls a {@link ScrollView} to the stored
 * {@link Audio116140#trackInfoScrollY} vertical offset.
 */
final class ScrollToPositionRunnable3 implements Runnable {

    final Audio116140 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(final Audio116140 activity, final ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The horizontal offset is always 0. trackInfoScrollY is read when this runs, not at
        // construction.
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
