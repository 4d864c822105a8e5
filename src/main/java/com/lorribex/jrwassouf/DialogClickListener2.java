/*
 * A press on any dialog button clears the track-info flag, whatever which is, just as cancelling
 * the dialog does.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {

	final Audio116177 activity;

	DialogClickListener2(Audio116177 player) {
		activity = player;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}

}
