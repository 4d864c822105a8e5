/*
 * When run, scrolls the given view to the activity's saved trackInfoScrollY offset, keeping x at
 * zero.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {

    ScrollRunnable3(Audio116145 activity, ScrollView v) {
        this.activity = activity;
        view = v;
    }

    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }

    private final Audio116145 activity;
    final ScrollView view;
}
