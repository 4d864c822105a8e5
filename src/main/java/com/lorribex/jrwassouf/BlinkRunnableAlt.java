package com.lorribex.jrwassouf;

import android.view.View;

/**
 * UI-thread runnable that toggles the blink view's visibility each time
 * it runs. Does nothing when {@link Audio116141#blinkView} is not set.
 */
final class BlinkRunnableAlt implements Runnable {

    final Audio116141 activity;

    BlinkRunnableAlt(final Audio116141 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.blinkView != null) {
            // The view takes the state stored before this run, then optionalFlag flips, so
            // consecutive runs alternate. INVISIBLE keeps the layout space.
            if (activity.optionalFlag) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            activity.optionalFlag = !activity.optionalFlag;
        }
    }
}
