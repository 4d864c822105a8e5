package com.lorribex.jrwassouf;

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
            // A true flag shows the view (0, visible); false hides it (4, invisible) without
            // freeing its layout space.
            if (activity.seekingFlag) {
                activity.timeCurrentView.setVisibility(0);
            } else {
            	activity.timeCurrentView.setVisibility(4);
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
