/*
 * Seek bar listener that seeks the audio service and updates the time text when the user drags the
 * bar.
 */
package com.lorribex.jrwassouf;

import android.widget.SeekBar;

final class SeekListener2 implements android.widget.SeekBar.OnSeekBarChangeListener {
    SeekListener2(Audio116139 player) {
        this.player = player;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, such as by the progress updater, arrives with fromUser false and
        // is ignored, so those updates trigger no seek.
        if(fromUser && player.audioService != null) {
            // When playback is inactive the text still follows the drag but no seek is sent.
            if(player.isPlaybackActive()) {
                player.audioService.seekTo(progress);
            }
            player.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop need no handling.
     */
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    final Audio116139 player;
}
