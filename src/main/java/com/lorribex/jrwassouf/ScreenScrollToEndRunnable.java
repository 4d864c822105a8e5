/*
 * Restores the track info scroll position by scrolling the given ScrollView to the activity's
 * trackInfoScrollY, with x at 0.
 */
package com.lorribex.jrwassouf;

import android.widget.ScrollView;

final class ScreenScrollToEndRunnable implements 
		Runnable
{
	final Audio116155 activity;
	final ScrollView scroller;
	
	ScreenScrollToEndRunnable(Audio116155 audio116155, ScrollView scrollview) {
		activity = audio116155;
		scroller = scrollview;
	}
	
	@Override
	public void run() {
		scroller.scrollTo(0, activity.trackInfoScrollY);
	}
}
