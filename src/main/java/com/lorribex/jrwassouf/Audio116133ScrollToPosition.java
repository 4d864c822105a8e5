/*
 * Runnable that scrolls the given ScrollView to the activity's trackInfoScrollY, read at run time;
 * the x offset is always 0.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class Audio116133ScrollToPosition
        implements Runnable {

    Audio116133ScrollToPosition(Audio116133 audio116133, ScrollView scrollview) {
        activity = audio116133;
        view = scrollview;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }

    private final Audio116133 activity;
    private final ScrollView view;
}
