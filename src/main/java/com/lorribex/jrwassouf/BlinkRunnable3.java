/*
 * Toggles the activity's blink view on each run: the shared blinkState picks VISIBLE when true and
 * INVISIBLE when false, then flips, so successive runs alternate; nothing happens while blinkView
 * is null.
 */
package com.lorribex.jrwassouf;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
    final Audio116137 activity;

    BlinkRunnable3(Audio116137 audioActivity) {
        activity = audioActivity;
    }

    public final void run() {
        if (activity.blinkView != null) {
            if (activity.blinkState) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            activity.blinkState = !activity.blinkState;
        }
    }
}
