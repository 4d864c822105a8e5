/*
 * Closes dialog 3 on Audio116126 and shows the unable_to_get_track_info toast.
 */
package com.lorribex.jrwassouf;

import android.widget.Toast;

final class NoPlaylistRunnable implements Runnable {

	NoPlaylistRunnable(Audio116126 activity) {
		this.audio = activity;
	}

	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
	}

	final Audio116126 audio;
}
