/*
 * Periodic tick copying the audio service's position into the seek bar and time text; while
 * playing it schedules player.progressRunnable again after 1000 ms.
 */
package com.lorribex.jrwassouf;

final class ProgressUpdaterAlt implements Runnable {
    ProgressUpdaterAlt(Audio116139 player) {
        this.player = player;
    }

    public final void run() {
        if(player.audioService == null) {
            return;
        }
        // Without a service or a seek bar the run does nothing and schedules nothing.
        if(player.seekBar != null) {
            int i = player.audioService.getPosition();
            if(i != -1) {
                player.seekBar.setProgress(i);
                player.setCurrentTimeText(TimeFormatter.format(i));
            } else {
                player.seekBar.setProgress(i);
                player.setCurrentTimeText("0:00");
            }
            if(player.audioService.isPlaying()) {
                player.seekBar.postDelayed(player.progressRunnable, 1000L);
            }
        }
    }

    final Audio116139 player;
}
