package com.lorribex.jrwassouf;

import android.widget.SeekBar;

/**
 * Listens for changes to audio played progress.
 *
 * Android Java implementation for audio.
 */
final class ProgressSeekListenerSecond implements SeekBar.OnSeekBarChangeListener {
	final Audio116153 activity;

	ProgressSeekListenerSecond(Audio116153 activity) {
		this.activity = activity;
	}

	/**
	 * Update elapsed time indicator as is tracked in real-time.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromTouch) {
		// Only user drags act, so setProgress calls from the progress updater never seek; the
		// label follows the thumb even when this playlist is not playing.
		if (fromTouch && activity.audioService != null) {
			if (activity.isPlayingThisPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
