/*
 * Reacts to user drags on the seek bar: the time label always follows the thumb, but the service
 * seeks only while the activity is playing its playlist.
 */
package com.lorribex.jrwassouf;

import android.widget.SeekBar;

final class SeekListener3 implements SeekBar.OnSeekBarChangeListener {

    SeekListener3(Audio116146 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code through setProgress are ignored, and with no service nothing
        // happens.
        if(!fromUser)
            return;
        if(activity.audioService != null) {
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    private final Audio116146 activity;
}
