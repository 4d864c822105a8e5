package com.lorribex.jrwassouf;

import android.view.View;

/**
 * Each run flips the elapsed-time view between VISIBLE (0) and INVISIBLE (4) and toggles dirty,
 * so repeated runs make it blink.
 */
final class Audio116132ProgressListener
        implements Runnable {

    Audio116132ProgressListener(Audio116132 audio116132) {
        activity = audio116132;
    }

    @Override
    public final void run() {
        // Without the time view, dirty is not toggled either.
        if (activity.timeCurrentView != null) {
            if (activity.dirty)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            activity.dirty = !activity.dirty;
        }
    }

    private final Audio116132 activity;
}
