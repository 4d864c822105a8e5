package com.lorribex.jrwassouf;

import android.view.View;

/**
 * Toggles blinkView visibility once per run; autoStart doubles as the blink phase.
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
		// Without blinkView the phase does not advance.
		if (activity.blinkView != null) {
			if (activity.autoStart) {
				activity.blinkView.setVisibility(View.VISIBLE);
			}
			else {
				activity.blinkView.setVisibility(View.INVISIBLE);
			}
			activity.autoStart = ! activity.autoStart;
		}
	}
}
