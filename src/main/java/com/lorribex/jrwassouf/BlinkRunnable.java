/*
 * Flips the activity's current-time view between visible and invisible on each run, using
 * blinkVisible as the shared state, so repeated calls make the view blink.
 */
package com.lorribex.jrwassouf;

import android.view.View;

final class BlinkRunnable implements Runnable
{
    final Audio116129 activity;

    BlinkRunnable(Audio116129 activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // z ends up as the negation of blinkVisible, so the flag alternates on each run. When
        // there is no view, the flag is left unchanged.
        boolean z = false;
        if (activity.currentTimeView != null)
        {
            if (activity.blinkVisible)
            {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (!activity.blinkVisible)
                z = true;
            activity.blinkVisible = z;
        }
    }
}
