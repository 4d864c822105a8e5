/*
 * Clears Audio116126.showingTrackInfo whenever the dialog's button is clicked, whichever button it
 * is.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class TrackInfoOkListener implements android.content.DialogInterface.OnClickListener {

	TrackInfoOkListener(Audio116126 activity) {
		this.audio = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}

	final Audio116126 audio;
}
