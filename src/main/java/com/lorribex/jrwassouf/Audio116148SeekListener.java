/*
 * Forwards user drags on the Audio116148 seek bar to the bound AudioService and mirrors the
 * dragged position in the time text.
 */
package com.lorribex.jrwassouf;

import android.widget.SeekBar;

final class Audio116148SeekListener
        implements android.widget.SeekBar.OnSeekBarChangeListener {

    Audio116148SeekListener(Audio116148 audio116148) {
        activity = audio116148;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        // Only user-made changes react, so progress set from code cannot trigger a seek. The time
        // text follows the drag even when the service is playing another playlist and no seek is
        // sent.
        if (flag && activity.audioService != null) {
            if (activity.isPlayingThisPlaylist())
                activity.audioService.seekTo(i);
            activity.setTimeText(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }

    private final Audio116148 activity;
}
