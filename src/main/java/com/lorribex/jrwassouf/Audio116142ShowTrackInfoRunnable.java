/*
 * Holds one item and its fetched info so the activity can apply them when this runnable runs.
 */
package com.lorribex.jrwassouf;

final class Audio116142ShowTrackInfoRunnable implements Runnable
{
    final Audio116142 audio;
    final AudioItem item;
    final TrackInfo2 info;
    
    Audio116142ShowTrackInfoRunnable(final Audio116142 audio, final AudioItem item, final TrackInfo2 info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }
    
    /**
     * Applies the fetched info and swaps dialog 3 for dialog 2.
     */
    @Override
    public final void run() {
        // removeDialog discards the managed dialog rather than hiding it, so a later showDialog(3)
        // builds it anew.
        this.audio.removeDialog(3);
        this.audio.setTrackInfo(this.item, this.info);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
