package com.lorribex.jrwassouf;

import android.view.View;

final class VisibilityToggleTask implements Runnable {
    VisibilityToggleTask(Audio116135 activity) {
        this.activity = activity;
    }

    // Alternately shows and hides the current time view.
    @Override
    public final void run() {
        boolean off = false;
        // With no view nothing happens, and the flag is not flipped.
        if (activity.currentTimeView != null) {
            // A true flag shows the view; false hides it (invisible) without
            // freeing its layout space.
            if (activity.pendingRefresh) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Audio116135 target = activity;
            boolean toggled;
            if (!activity.pendingRefresh) {
                toggled = true;
            } else {
                toggled = off;
            }
            // Flipping the flag makes the next run do the opposite.
            target.pendingRefresh = toggled;
        }
    }

    final Audio116135 activity;
}
