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
     * Applies the fetched info and swaps dialog 3 for dialog 2. Only then is the item's URL
     * recorded as the current track.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio116142.applyTrackInfo(this.audio, this.item, this.info);
        Audio116142.prepareTrackInfo(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio116142.setCurrentTrackId(this.audio, this.item.getUrl());
    }
}
