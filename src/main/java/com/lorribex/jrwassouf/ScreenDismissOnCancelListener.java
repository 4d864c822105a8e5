/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, such as
 * by the back key.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class ScreenDismissOnCancelListener implements 
		DialogInterface.OnCancelListener
{
	final Audio116155 activity;
	
	ScreenDismissOnCancelListener(Audio116155 audio116155) {
		activity = audio116155;
	}
	
	@Override
	public void onCancel(DialogInterface dialoginterface) {
		activity.showingTrackInfo = false;
	}
}
