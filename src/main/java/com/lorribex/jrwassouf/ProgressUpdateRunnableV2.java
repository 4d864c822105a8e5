/*
 * Copies the service's playback position into the seek bar and time label. It schedules the
 * activity's progressUpdater again after 1000 ms, but only while the service reports playing.
 */
package com.lorribex.jrwassouf;

import android.widget.SeekBar;

final class ProgressUpdateRunnableV2 implements Runnable {

    final Audio116178 activity;

    ProgressUpdateRunnableV2(Audio116178 player) {
        this.activity = player;
    }

    public void run() {
        if(this.activity.audioService == null)
            return;

        SeekBar seekBar = this.activity.seekBar;
        if(seekBar != null){
	        AudioService service = this.activity.audioService;
	        int position = service.getPosition();
	        // If getPosition returns -1, the label reads "0:00" rather than a formatted time.
	        if(position != -1){
	            seekBar.setProgress(position);
	            this.activity.setCurrentTime(TimeFormatter.format(position));
	        }else{
	            seekBar.setProgress(position);
	            this.activity.setCurrentTime("0:00");
	        }
	
	        // repost if still playing
	        if(service.isPlaying())
	            seekBar.postDelayed(this.activity.progressUpdater, 1000);

        }else{
        	// Without a seek bar no repost happens.
        }
    }
}
