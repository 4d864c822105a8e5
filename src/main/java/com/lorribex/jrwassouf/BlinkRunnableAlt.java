package com.lorribex.jrwassouf;

import android.view.View;

/**
 * UI-thread runnable that toggles the blink view's visibility each time
 * it runs. Does nothing when {@link Audio116141#currentTimeView} is not set.
 */
final class BlinkRunnableAlt implements Runnable {

    final Audio116141 activity;

    BlinkRunnableAlt(final Audio116141 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            // The view takes the state stored before this run, then needSync flips, so
            // consecutive runs alternate. INVISIBLE keeps the layout space.
            if (activity.needSync) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.needSync = !activity.needSync;
        }
    }
}
