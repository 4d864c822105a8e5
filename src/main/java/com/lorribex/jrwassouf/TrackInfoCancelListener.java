/*
 * Clears Audio116126.showingTrackInfo when the track info dialog is cancelled, which has the same
 * effect as the OK listener.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	TrackInfoCancelListener(Audio116126 activity) {
		this.audio = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

	final Audio116126 audio;
}
