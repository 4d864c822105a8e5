package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class LoadCancelTaskListenerAlt implements DialogInterface.OnCancelListener {
	/** Instantiates a new load cancel task listener. */
	LoadCancelTaskListenerAlt(Audio116150 activity) {
		this.activity = activity;
	}

	/** @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface) */
	public final void onCancel(DialogInterface dialog) {
		// Nothing happens when there is no metaTask. cancel(true) may interrupt the running task
		// before dialog 3 is removed.
		if (this.activity.metaTask != null) {
			this.activity.metaTask.cancel(true);
			this.activity.trackInfoItem = null;
			this.activity.metaTask = null;
			this.activity
			.removeDialog(3);
		}
	}

	final private Audio116150 activity;
}
