/*
 * Shows item-only track info on Audio116141 after a failed lookup. It closes dialog 3 and clears
 * the pending task and item. It fills the title and description from the item, blanks artist,
 * album, year and shoutcast, and then opens dialog 2.
 */
package com.lorribex.jrwassouf;

final class InfoErrorRunnable implements Runnable
{
    final Audio116141 audio;
    final AudioItem item;
    
    InfoErrorRunnable(final Audio116141 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // removeDialog also discards the dialog's saved state, so a later showDialog(3) builds it
        // again.
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.trackInfoItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
