/*
 * Runnable that toggles the current-time view on each run, using autoStart as the toggle: the view
 * is shown when autoStart is true, then autoStart is inverted. Example: with autoStart false, the
 * view is hidden and autoStart becomes true, so the next run shows it.
 */
package com.lorribex.jrwassouf;

import android.view.View;

final class Audio116133VisibilityBlinker
        implements Runnable {

    Audio116133VisibilityBlinker(Audio116133 audio116133) {
        activity = audio116133;
    }

    @Override
    public final void run() {
        // With no time view, neither the visibility nor autoStart changes.
        if (activity.timeCurrentView != null) {
            if (activity.autoStart)
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            else
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            Audio116133 audio116133 = activity;
            boolean flag = false;
            if (!activity.autoStart)
                flag = true;
            audio116133.autoStart = flag;
        }
    }

    private final Audio116133 activity;
}
