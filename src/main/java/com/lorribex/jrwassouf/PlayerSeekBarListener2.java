/*
 * Seeks playback when the user drags the seek bar and mirrors the dragged position in the
 * current-time text.
 */
package com.lorribex.jrwassouf;

import android.widget.SeekBar;

final class PlayerSeekBarListener2 implements 
		SeekBar.OnSeekBarChangeListener
{
	final Audio116155 activity;
	
	PlayerSeekBarListener2(Audio116155 audio116155) {
		activity = audio116155;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
		// Code-driven progress changes pass flag false and are ignored; the time text updates even
		// when no seek is made.
		if (flag && activity.audioService != null) {
			if (activity.isPlayingFromPlaylist()) {
				activity.audioService.seekTo(i);
			}
			activity.setCurrentTimeText(TimeFormatter.format(i));
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
	}
}
