/*
 * Turns user drags on the seek bar into seeks on the audio service and keeps the time label in
 * step. The touch-start and touch-stop callbacks do nothing.
 */
package com.lorribex.jrwassouf;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
	SeekBarListener3(Audio116136 activity) {
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	// The fromUser check filters out setProgress calls made by the progress poller, so its
    	// updates do not come back as seeks. Without a service, nothing happens.
    	if (fromUser && this.activity.audioService != null) {
    		// If another playlist is playing, the label still moves to the dragged time but
    		// playback does not seek.
    		if (this.activity.isPlayingThisPlaylist()) {
    			this.activity.audioService.seekTo(progress);
    		}
    		
    		this.activity.setCurrentTime(TimeFormatter.format(progress));
    	}
    }

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
	}
    
    final Audio116136 activity;
}
