package com.lorribex.jrwassouf;

import android.content.DialogInterface;

/**
 * Ok dialog handler.
 *
 * Android Java implementation for audio.
 */
final class DialogOkListener3 implements DialogInterface.OnClickListener {
	final Audio116151 activity;

	DialogOkListener3(Audio116151 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The button index is ignored; any click clears the flag.
		activity.showingTrackInfo = false;
	}
}
