/*
 * Handles user drags on Audio116126's seek bar. The service seeks only while the activity plays
 * its own playlist, but the time label follows the thumb either way. Progress changes made by code
 * are ignored.
 */
package com.lorribex.jrwassouf;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	SeekBarListener(Audio116126 activity) {
		this.audio = activity;
	}

	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if ((fromUser) && (audio.audioService != null)) {
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}

			audio.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

	final Audio116126 audio;
}
