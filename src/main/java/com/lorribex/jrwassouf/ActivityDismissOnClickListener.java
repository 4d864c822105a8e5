/*
 * Clears the activity's showingTrackInfo flag on a click of any dialog button; the button index is
 * not checked.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class ActivityDismissOnClickListener implements 
		DialogInterface.OnClickListener
{
	final Audio116153 activity;
	
	ActivityDismissOnClickListener(Audio116153 audio116153) {
		activity = audio116153;
	}
	
	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		activity.showingTrackInfo = false;
	}
}
