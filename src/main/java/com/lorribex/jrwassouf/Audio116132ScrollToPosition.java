/*
 * Runnable that scrolls the given ScrollView to the activity's trackInfoScrollY, reading that
 * value when it runs, not when it is built; the x offset is always 0.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class Audio116132ScrollToPosition
        implements Runnable {

    Audio116132ScrollToPosition(Audio116132 audio116132, ScrollView scrollview) {
        activity = audio116132;
        view = scrollview;
    }

    @Override
    public final void run() {
        view.scrollTo(0, activity.trackInfoScrollY);
    }

    private final Audio116132 activity;
    private final ScrollView view;
}
