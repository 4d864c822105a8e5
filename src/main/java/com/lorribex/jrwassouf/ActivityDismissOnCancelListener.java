/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, such as
 * by the back key.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class ActivityDismissOnCancelListener implements 
		DialogInterface.OnCancelListener
{
	final Audio116153 activity;
	
	ActivityDismissOnCancelListener(Audio116153 audio116153) {
		activity = audio116153;
	}
	
	@Override
	public void onCancel(DialogInterface dialoginterface) {
		activity.showingTrackInfo = false;
	}
}
