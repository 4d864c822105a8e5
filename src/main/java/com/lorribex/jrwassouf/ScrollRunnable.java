/*
 * Scrolls a given ScrollView back to the vertical offset saved in trackInfoScrollY, read at run
 * time, and resets the horizontal offset to 0.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScrollRunnable
implements Runnable
{
	final Audio116134 activity;
	final ScrollView scrollView;
	
	ScrollRunnable(Audio116134 owner, ScrollView view)
	{
		activity = owner;
		scrollView = view;
	}
	
	@Override
	public final void run()
	{
        // Scroll back to where we were
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
