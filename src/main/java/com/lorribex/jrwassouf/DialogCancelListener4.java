package com.lorribex.jrwassouf;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 *
 * Android Java implementation for audio.
 */
final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
	final Audio116151 activity;

	DialogCancelListener4(Audio116151 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling clears the same flag as the OK button, so both exits leave showingTrackInfo
		// false.
		activity.showingTrackInfo = false;
	}
}
