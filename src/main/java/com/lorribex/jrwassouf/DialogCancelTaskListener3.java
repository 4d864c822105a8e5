package com.lorribex.jrwassouf;

import android.content.DialogInterface;

/**
 * Listener to end dialog and associated task.
 *
 * Android Java implementation for audio.
 */
final class DialogCancelTaskListener3 implements DialogInterface.OnCancelListener {
	final Audio116151 activity;

	DialogCancelTaskListener3(Audio116151 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// With no pending task nothing is cleared and removeDialog is not called; the task is
		// cancelled before its references are dropped.
		if (activity.pendingTask != null) {
			activity.pendingTask.cancel(true);
			activity.pendingItem = null;
			activity.pendingTask = null;
			activity.removeDialog(3);
		}
	}
}
