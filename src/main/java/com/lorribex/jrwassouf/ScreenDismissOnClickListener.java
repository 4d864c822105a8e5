/*
 * Clears the activity's showingTrackInfo flag on a click of any dialog button; the button index is
 * not checked.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class ScreenDismissOnClickListener implements 
		DialogInterface.OnClickListener
{
	final Audio116155 activity;
	
	ScreenDismissOnClickListener(Audio116155 audio116155) {
		activity = audio116155;
	}
	
	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		activity.showingTrackInfo = false;
	}
}
