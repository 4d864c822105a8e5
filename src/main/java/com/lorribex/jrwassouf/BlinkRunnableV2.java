/*
 * Each run sets the current-time view visible when pendingPlay is set and invisible otherwise,
 * then inverts pendingPlay to alternate on the next run.
 */
package com.lorribex.jrwassouf;

import android.view.View;

final class BlinkRunnableV2 implements Runnable {

	final Audio116178 activity;

	BlinkRunnableV2(Audio116178 player) {
		activity = player;
	}

	@Override
	public void run() {
		if (activity.currentTimeView != null) {
			if (activity.pendingPlay)
				activity.currentTimeView.setVisibility(View.VISIBLE);
			else
				activity.currentTimeView.setVisibility(View.INVISIBLE);

			activity.pendingPlay = !activity.pendingPlay;
		}
	}
}
