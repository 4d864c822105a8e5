/*
 * When run, scrolls the given view to the activity's saved trackInfoScrollY offset, keeping x at
 * zero.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScrollRunnable22 implements Runnable {

    ScrollRunnable22(Audio116146 activity, ScrollView v) {
        this.activity = activity;
        view = v;
    }

    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }

    private final Audio116146 activity;
    final ScrollView view;
}
