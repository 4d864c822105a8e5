package com.lorribex.jrwassouf;

import android.view.View;

final class VisibilityBlinker2
    implements Runnable {

    VisibilityBlinker2(Audio116146 activity) {
        this.activity = activity;
    }

    /**
     * Each run flips autoPlay, so repeated runs make the time view alternate between visible
     * and invisible. Nothing happens without a view.
     */
    public final void run() {
        if(activity.currentTimeView != null) {
            if(activity.autoPlay)
                activity.currentTimeView.setVisibility(View.VISIBLE);
            else
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            activity.autoPlay = !activity.autoPlay;
        }
    }

    private final Audio116146 activity;
}
