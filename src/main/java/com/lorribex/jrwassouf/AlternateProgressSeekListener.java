/*
 * Forwards user drags of the seek bar to the audio service for Audio116135 and updates the shown
 * time. Programmatic progress changes (fromUser false) are ignored, so code that sets the progress
 * itself never triggers a seek.
 */
package com.lorribex.jrwassouf;

import android.widget.SeekBar;

final class AlternateProgressSeekListener 
implements SeekBar.OnSeekBarChangeListener
{
  final Audio116135 activity;

  AlternateProgressSeekListener(Audio116135 owner) {
    activity = owner;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // With no bound service even the time label is left unchanged.
    if (fromUser && activity.audioService != null) {
      // Only update the service if we're actually playing this playlist
      if (activity.isPlayingThisPlaylist()) {
        activity.audioService.seekTo(progress);
      }
      // Update the current track time
      activity.setCurrentTimeText(TimeFormatter.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) 
  {}

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {}
}
