/*
 * Closes dialog 3, then shows a long toast with the unable_to_get_track_info string, using the
 * activity as the toast's context.
 */
package com.lorribex.jrwassouf;

import android.widget.Toast;

final class ShowErrorToastRunnable
implements Runnable
{
	final Audio116134 activity;
	
	ShowErrorToastRunnable(Audio116134 owner)
	{
		activity = owner;
	}
	
	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
