package com.lorribex.jrwassouf;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {

    SeekBarListener4(Audio116145 activity) {
        this.activity = activity;
    }

    /**
     * Only the user's drags seek, and only while the service plays this playlist; the time label
     * follows either way.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser && activity.audioService != null) {
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    private final Audio116145 activity;
}
