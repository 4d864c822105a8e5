package com.lorribex.jrwassouf;

import android.view.View;

/**
 * Each run applies the current indicatorVisible flag and then flips it, so the indicator blinks
 * only if this is run again and again. It does nothing while indicatorView is null.
 */
final class BlinkIndicatorTaskAlt implements Runnable {
	final Audio116150 activity;
	BlinkIndicatorTaskAlt(Audio116150 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (this.activity.indicatorView != null) {
			if (this.activity.indicatorVisible) {
				this.activity.indicatorView.setVisibility(View.VISIBLE);
			} else {
				this.activity.indicatorView.setVisibility(View.INVISIBLE);
			}

			// Toggle on every run so the indicator blinks.
			this.activity.indicatorVisible = !this.activity.indicatorVisible;
		}
	}
}
