/*
 * Closes the loading dialog and shows a long toast saying the track info could not be obtained.
 */
package com.lorribex.jrwassouf;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {

	final Audio116177 activity;

	TrackInfoErrorRunnable3(Audio116177 player) {
		activity = player;
	}

	@Override
	public void run() {
		// 3: loading dialog
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();

	}
}
