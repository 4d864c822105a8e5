/*
 * On dialog cancel, stops any running metadata task with interruption and clears the task, its
 * item and dialog 3. With no task, the cancel does nothing.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class CancelTaskListener2
implements DialogInterface.OnCancelListener
{
	final Audio116134 activity;
	
	CancelTaskListener2(Audio116134 owner)
	{
		activity = owner;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Cancel metadata task if it exists
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			activity.trackInfoItem = null;
			activity.infoTask = null;
			activity.removeDialog(3);
		}
	}
}
