/*
 * When its dialog is cancelled, this listener cancels any running track info task with
 * interruption, clears the pending item and the task, and removes dialog 3. If no task exists, it
 * does nothing.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {

	ProgressCancelListener(Audio116126 activity) {
		this.audio = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.gettingTrackItem = null;
			audio.trackInfoTask = null;
			audio.removeDialog(3);
		}
	}

	final Audio116126 audio;
}
