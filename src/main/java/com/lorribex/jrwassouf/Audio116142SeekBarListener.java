/*
 * Responds only to seek bar moves made by the user. When the audio service exists, it updates the
 * current-time label and, only while the playlist is playing, moves the service position too.
 */
package com.lorribex.jrwassouf;

import android.widget.SeekBar;

final class Audio116142SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio116142 audio;
    
    Audio116142SeekBarListener(final Audio116142 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser) {
            if (this.audio.audioService != null) {
                // Without this check the label still follows the thumb, but the service's playback
                // position is left unchanged.
                if (this.audio.isPlayingPlaylist()) {
                    this.audio.audioService.seekTo(progress);
                }
                this.audio.setCurrentTime(TimeFormatter.format(progress));
            }
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
