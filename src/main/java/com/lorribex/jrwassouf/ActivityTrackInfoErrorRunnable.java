/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.lorribex.jrwassouf;

import android.widget.Toast;

final class ActivityTrackInfoErrorRunnable implements 
		Runnable
{
	final Audio116153 activity;
	
	ActivityTrackInfoErrorRunnable(Audio116153 audio116153) {
		activity = audio116153;
	}
	
	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
