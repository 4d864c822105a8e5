package com.lorribex.jrwassouf;

import android.view.View;

/**
 * Toggles the current-time view's visibility once per run; autoStart doubles as the blink phase.
 */
final class BlinkRunnable2
implements Runnable
{
	final Audio116134 activity;
	
	BlinkRunnable2(Audio116134 owner)
	{
		activity = owner;
	}
	
	@Override
	public final void run()
	{
		// Without the current-time view the phase does not advance.
		if (activity.currentTimeView != null) {
			if (activity.autoStart) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.autoStart = ! activity.autoStart;
		}
	}
}
