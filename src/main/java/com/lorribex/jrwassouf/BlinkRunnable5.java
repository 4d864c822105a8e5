package com.lorribex.jrwassouf;

import android.view.View;

final class BlinkRunnable5 implements 
		Runnable
{
	final Audio116155 activity;
	
	BlinkRunnable5(Audio116155 audio116155) {
		activity = audio116155;
	}
	
	@Override
	public void run() {
		if (activity.timeCurrent != null) {
			// Each run flips the visibility once. INVISIBLE keeps the view's
			// layout space.
			if (activity.busy) {
				activity.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrent.setVisibility(View.INVISIBLE);
			}
			activity.busy = !activity.busy;
		}
	}
}
