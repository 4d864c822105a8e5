package com.lorribex.jrwassouf;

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
			// Each run flips the visibility once. 4 is View.INVISIBLE, so the view keeps its
			// layout space; 0 is View.VISIBLE.
			if (activity.busy) {
				activity.timeCurrent.setVisibility(0);
			} else {
				activity.timeCurrent.setVisibility(4);
			}
			activity.busy = !activity.busy;
		}
	}
}
