/*
 * Handles user drags on Audio116128's seek bar. It calls seekTo only when isPlayingPlaylist holds,
 * and it always updates the current time label from the dragged position. Programmatic changes
 * have no effect.
 */
package com.lorribex.jrwassouf;

import android.widget.SeekBar;

final class SeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {

	SeekListener(Audio116128 activity) {
		this.audio = activity;
	}

	public final void onProgressChanged(SeekBar seekbar, int position,
			boolean fromUser) {
		if ((fromUser) && (audio.audioService != null)) {
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(position);
			}

			audio.setCurrentTime(TimeFormatter.format(position));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
	}

	final Audio116128 audio;
}
