/*
 * When the loading dialog is cancelled, cancels the activity's infoTask, forgets pendingItem and
 * the task, then removes dialog 3. If infoTask is already null nothing happens.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class LoadCancelTaskListener implements DialogInterface.OnCancelListener {
	/** Instantiates a new load cancel task listener. */
	LoadCancelTaskListener(Audio116148 activity) {
		this.activity = activity;
	}

	/** @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface) */
	public final void onCancel(DialogInterface dialog) {
		if (this.activity.infoTask != null) {
			this.activity.infoTask.cancel(true);
			this.activity.pendingItem = null;
			this.activity.infoTask = null;
			// Removing rather than dismissing dialog 3 drops its saved state, so a later
			// showDialog(3) builds it anew.
			this.activity
			.removeDialog(3);
		}
	}

	final private Audio116148 activity;
}
