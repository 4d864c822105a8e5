/*
 * Toggles the activity's time view between visible and invisible on each run by reading and
 * flipping playbackStarting; with no view the flag is not flipped.
 */
package com.lorribex.jrwassouf;

import android.view.View;

final class VisibilityBlinker
    implements Runnable {

    VisibilityBlinker(Audio116145 activity) {
        this.activity = activity;
    }

    public final void run() {
        if(activity.currentTimeView != null) {
            if(activity.playbackStarting)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.playbackStarting = !activity.playbackStarting;
        }
    }

    private final Audio116145 activity;
}
