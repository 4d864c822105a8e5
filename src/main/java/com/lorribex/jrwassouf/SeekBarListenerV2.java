/*
 * Turns user seek-bar drags into seeks on the audio service when the activity's playlist is
 * playing. The time label always follows the dragged position.
 */
package com.lorribex.jrwassouf;

import android.widget.SeekBar;

final class SeekBarListenerV2 implements SeekBar.OnSeekBarChangeListener {

    final Audio116178 activity;

    SeekBarListenerV2(Audio116178 player) {
        this.activity = player;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes count, so progress set by the updater itself does not seek back into
        // the track.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
