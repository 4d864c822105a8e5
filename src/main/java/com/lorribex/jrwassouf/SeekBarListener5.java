package com.lorribex.jrwassouf;

import android.widget.SeekBar;

/** Seeks the player when the user moves the seek bar. */
final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {
	private final Audio116150 activity;
	SeekBarListener5(Audio116150 activity) {
		this.activity = activity;
	}

	/** @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean) */
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Programmatic setProgress calls also arrive here, with fromUser false. They are ignored,
		// so the player is not sent back to the position it just reported.
		if (fromUser && this.activity.audioService != null) {
			if (this.activity.isPlayingThisPlaylist()) {
				this.activity.audioService.seekTo(progress);
			}

			// Update the time text.
			this.activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
