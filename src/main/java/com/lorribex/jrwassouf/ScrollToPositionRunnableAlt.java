/*
 * Applies the activity's infoScrollY to the ScrollView, with x fixed at 0. The value used is
 * whatever the field holds at run time.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable
{
    final Audio116129 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnableAlt(Audio116129 activity, ScrollView scrollView)
    {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run()
    {
        scrollView.scrollTo(0, activity.infoScrollY);
    }
}
