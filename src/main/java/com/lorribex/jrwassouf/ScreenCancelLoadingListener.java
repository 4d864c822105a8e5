/*
 * Cancels the running track info task when the dialog it listens to is cancelled, clearing the
 * task, its item and dialog 3.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class ScreenCancelLoadingListener implements 
		DialogInterface.OnCancelListener
{
	final Audio116155 activity;
	
	ScreenCancelLoadingListener(Audio116155 audio116155)
	{
		activity = audio116155;
	}
	
	@Override
	public void onCancel(DialogInterface dialoginterface)
	{
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			activity.trackInfoItem = null;
			activity.trackInfoTask = null;
			activity.removeDialog(3);
		}
	}
}
