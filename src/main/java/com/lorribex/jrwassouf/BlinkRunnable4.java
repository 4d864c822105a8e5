package com.lorribex.jrwassouf;

import android.view.View;

/**
 * UI-thread runnable that toggles the blink view's visibility each time
 * it runs. Does nothing when {@link Audio116140#blinkView} is not set.
 */
final class BlinkRunnable4 implements Runnable {

    final Audio116140 activity;

    BlinkRunnable4(final Audio116140 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.blinkView != null) {
            // The view takes the state stored before this run, then the flag flips, so consecutive
            // runs alternate. INVISIBLE keeps the view's layout space.
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
