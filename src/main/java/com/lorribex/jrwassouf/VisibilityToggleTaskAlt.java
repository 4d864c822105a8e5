package com.lorribex.jrwassouf;

import android.view.View;

final class VisibilityToggleTaskAlt implements Runnable {
    VisibilityToggleTaskAlt(Audio116136 activity) {
        this.activity = activity;
    }

    // Alternately shows and hides the current time view.
    @Override
    public final void run() {
        boolean off = false;
        // With no view nothing happens, and the flag is not flipped.
        if (activity.timeCurrentView != null) {
            // A true flag shows the view; false hides it (invisible) without
            // freeing its layout space.
            if (activity.seekingFlag) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
            	activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Audio116136 target = activity;
            boolean toggled;
            if (!activity.seekingFlag) {
                toggled = true;
            } else {
            	toggled = off;
            }
            // Flipping the flag makes the next run do the opposite.
            target.seekingFlag = toggled;
        }
    }

    final Audio116136 activity;
}
