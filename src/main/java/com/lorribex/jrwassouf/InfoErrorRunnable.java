package com.lorribex.jrwassouf;

final class InfoErrorRunnable implements Runnable
{
    final Audio116141 audio;
    final AudioItem item;
    
    InfoErrorRunnable(final Audio116141 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    /**
     * Shows dialog 2 with only the item's title and description when no metadata could be read.
     */
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio116141.clearTrackInfo(this.audio);
        // Here the refresh runs before the fields are filled, unlike the metadata callback.
        Audio116141.refreshTrackInfoDisplay(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoExtra = this.item.getDescription();
        Audio116141.prepareTrackInfo(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
