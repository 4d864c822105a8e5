package com.lorribex.jrwassouf;

import android.widget.Toast;

/**
 * Runnable notifying user of a loading error.
 *
 * Android Java implementation for audio.
 */
final class ErrorToastRunnable implements Runnable {
	final Audio116151 activity;

	ErrorToastRunnable(Audio116151 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		// Dialog 3 is removed first; Toast needs a looper thread, so this must run on the main
		// thread.
		Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG);
		toast.show();
	}
}
