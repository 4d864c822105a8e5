/*
 * Scrolls the view back to the activity's saved infoScrollY, with the horizontal offset fixed at
 * 0.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScrollToEndTask implements Runnable {
    ScrollToEndTask(Audio116135 activity, ScrollView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.infoScrollY);
    }

    final Audio116135 activity;
    final ScrollView view;
}
