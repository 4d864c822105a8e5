/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string; as a Runnable
 * it can be posted to the activity's thread.
 */
package com.lorribex.jrwassouf;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
	TrackInfoErrorRunnable2(Audio116148 activity) {
		this.activity = activity;
	}

	/** @see java.lang.Runnable#run() */
	@Override
	public final void run() {
		this.activity.removeDialog(3);
		Toast.makeText(this.activity,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}

	private final Audio116148 activity;
}
