package com.lorribex.jrwassouf;

final class TrackInfoCallback4 implements MetadataCallback
{
    final Audio116142 audio;
    final AudioItem item;
    
    TrackInfoCallback4(final Audio116142 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    /**
     * Fills the track info fields once metadata arrives, removes dialog 3, then shows dialog 2.
     */
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        Audio116142.clearTrackInfo(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // Null metadata leaves artist, album and year as empty strings, never null.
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
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoExtra = this.item.getDescription();
        Audio116142.prepareTrackInfo(this.audio);
        this.audio.showingTrackInfo = true;
        // The refresh runs after all fields are set, so it sees the new values.
        Audio116142.refreshTrackInfoDisplay(this.audio);
        this.audio.showDialog(2);
    }
}
