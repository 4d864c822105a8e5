/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog is clicked; the dialog
 * and which arguments are ignored, so every button has the same effect.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DialogDismissListenerAlt implements android.content.DialogInterface.OnClickListener {
	/** Instantiates a new dialog dismiss listener. */
	DialogDismissListenerAlt(Audio116150 activity) {
		this.activity = activity;
	}

	/** @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int) */
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.showingTrackInfo = false;
	}

	final private Audio116150 activity;
}
