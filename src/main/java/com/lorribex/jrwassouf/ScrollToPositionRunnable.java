/*
 * Scrolls the given ScrollView to the activity's infoScrollY at horizontal position 0. The offset
 * is read when the runnable runs, not when it is built.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable
{
    final Audio116128 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio116128 activity, ScrollView scrollView)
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
