/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.lorribex.jrwassouf;

import android.widget.Toast;

final class ScreenTrackInfoErrorRunnable implements 
		Runnable
{
	final Audio116155 activity;
	
	ScreenTrackInfoErrorRunnable(Audio116155 audio116155) {
		activity = audio116155;
	}
	
	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
