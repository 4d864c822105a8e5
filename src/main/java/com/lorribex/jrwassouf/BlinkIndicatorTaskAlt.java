package com.lorribex.jrwassouf;

import android.view.View;

/**
 * Each run applies the current pendingFlag and then flips it, so the current time blinks
 * only if this is run again and again. It does nothing while currentTimeView is null.
 */
final class BlinkIndicatorTaskAlt implements Runnable {
	final Audio116150 activity;
	BlinkIndicatorTaskAlt(Audio116150 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.currentTimeView != null) {
			if (this.activity.pendingFlag) {
				this.activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// Toggle on every run so the indicator blinks.
			this.activity.pendingFlag = !this.activity.pendingFlag;
		}
	}
}
