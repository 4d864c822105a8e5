/*
 * Clears showingTrackInfo when the dialog is cancelled rather than closed by a button, so the flag
 * is reset on that path too, as DialogDismissListenerAlt does for clicks.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class LoadCancelListenerAlt implements DialogInterface.OnCancelListener {
	/** Instantiates a new load cancel listener. */
	LoadCancelListenerAlt(Audio116150 activity) {
		this.activity = activity;
	}

	/** @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface) */
	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.showingTrackInfo = false;
	}

	final private Audio116150 activity;
}
