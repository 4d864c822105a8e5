/*
 * Clears infoDialogShowing when the dialog is cancelled rather than closed by a button, so the
 * flag is reset on that path too, as DialogDismissListener does for clicks.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
	/** Instantiates a new load cancel listener. */
	LoadCancelListener(Audio116148 activity) {
		this.activity = activity;
	}

	/** @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface) */
	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.infoDialogShowing = false;
	}

	final private Audio116148 activity;
}
