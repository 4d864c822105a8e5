/*
 * When metadata arrives, closes dialog 3 and clears the pending task. It fills Audio116142's
 * track-info fields, taking the title and description from the item and the artist, album and year
 * from trackInfo, then opens dialog 2.
 */
package com.lorribex.jrwassouf;

final class TrackInfoCallback4 implements MetadataCallback
{
    final Audio116142 audio;
    final AudioItem item;
    
    TrackInfoCallback4(final Audio116142 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null trackInfo blanks artist, album and year rather than failing.
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        }
        else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // Shoutcast is always blank on this path.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.showingTrackInfo = true;
        // gettingTrackItem is cleared only after the fields are filled, just before dialog 2
        // opens.
        this.audio.gettingTrackItem = null;
        this.audio.showDialog(2);
    }
}
