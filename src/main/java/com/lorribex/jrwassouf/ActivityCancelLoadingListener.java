/*
 * Handles cancelling of the loading dialog by stopping the running load and clearing the state
 * tied to it.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class ActivityCancelLoadingListener implements 
		DialogInterface.OnCancelListener
{
	final Audio116153 activity;
	
	ActivityCancelLoadingListener(Audio116153 audio116153) {
		activity = audio116153;
	}
	
	@Override
	public void onCancel(DialogInterface dialoginterface) {
		// With no load task set, cancelling does nothing, and dialog 3 is not removed.
		if (activity.loadTask != null) {
			activity.loadTask.cancel(true);
			activity.pendingItem = null;
			activity.loadTask = null;
			activity.removeDialog(3);
		}
	}
}
