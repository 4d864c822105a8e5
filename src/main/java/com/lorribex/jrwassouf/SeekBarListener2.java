/*
 * Turns user drags on the seek bar into seeks on the audio service, but only while the activity's
 * playlist is the one playing. The time label follows the drag either way.
 */
package com.lorribex.jrwassouf;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener
{
    final Audio116129 activity;

    SeekBarListener2(Audio116129 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Calls to setProgress from code report fromUser as false and are ignored here, so
        // progress updates never cause a seek.
        if (fromUser && activity.audioService != null)
        {
            if (activity.isPlayingPlaylist())
            {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
