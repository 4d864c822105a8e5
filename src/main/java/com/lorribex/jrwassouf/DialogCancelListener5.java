/*
 * When the track-info dialog is cancelled, clears the activity's flag so the dialog is no longer
 * treated as shown.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DialogCancelListener5 implements DialogInterface.OnCancelListener {

	final Audio116177 activity;

	DialogCancelListener5(Audio116177 player) {
		activity = player;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}

}
