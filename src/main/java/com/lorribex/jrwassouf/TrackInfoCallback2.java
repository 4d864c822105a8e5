package com.lorribex.jrwassouf;

/**
 * Fills the track-info fields from fetched metadata and shows dialog 2 in place of dialog 3.
 */
final class TrackInfoCallback2 implements MetadataCallback {
    TrackInfoCallback2(Audio116138 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        player.loadTask = null;
        player.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year empty, so no stale values from an earlier
        // item show.
        if(trackInfo != null) {
            player.trackInfoArtist = trackInfo.getArtist();
            player.trackInfoAlbum = trackInfo.getAlbum();
            player.trackInfoYear = trackInfo.getYear();
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        // Every field is set before dialog 2 opens, so onPrepareDialog reads complete values.
        player.showingTrackInfo = true;
        player.trackInfoItem = null;
        player.showDialog(2);
    }

    final Audio116138 player;
    final AudioItem item;
}
