package com.lorribex.jrwassouf;

import android.widget.SeekBar;

/**
 * Seek bar listener that turns user drags into seeks on the playback service.
 */
final class ProgressSeekListener
implements SeekBar.OnSeekBarChangeListener
{
	final Audio116134 activity;
	
	ProgressSeekListener(Audio116134 owner)
	{
		activity = owner;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Only user drags pass here; setProgress calls from ProgressUpdater arrive with fromUser
		// false, so they never seek back.
		if (fromUser && activity.audioService != null) {
			// Only update the service if we're actually playing this playlist
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			// Update the current track time
			activity.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
