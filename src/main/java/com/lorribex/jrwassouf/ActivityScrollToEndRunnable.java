/*
 * Restores the track info scroll position by scrolling the given ScrollView to the activity's
 * trackInfoScrollY, with x at 0.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ActivityScrollToEndRunnable implements 
		Runnable
{
	final Audio116153 activity;
	final ScrollView scroller;
	
	ActivityScrollToEndRunnable(Audio116153 audio116153, ScrollView scrollview) {
		activity = audio116153;
		scroller = scrollview;
	}
	
	@Override
	public void run() {
		scroller.scrollTo(0, activity.trackInfoScrollY);
	}
}
