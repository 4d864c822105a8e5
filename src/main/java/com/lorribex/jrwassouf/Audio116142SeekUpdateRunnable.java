/*
 * Refreshes the seek bar and current-time label from the audio service, then re-posts the shared
 * seekTicker on the seek bar one second later for as long as the service reports playing.
 */
package com.lorribex.jrwassouf;

final class Audio116142SeekUpdateRunnable implements Runnable
{
    final Audio116142 audio;
    
    Audio116142SeekUpdateRunnable(final Audio116142 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void run() {
        // Does nothing until both the service and the seek bar exist, and then nothing is
        // re-posted either.
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                final int position = this.audio.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the label shows "0:00" instead
                // of a formatted time.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setCurrentTime("0:00");
                }
                // Once the service is not playing, the loop ends, and nothing in this method
                // starts it again.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekTicker, 1000L);
                }
            }
        }
    }
}
