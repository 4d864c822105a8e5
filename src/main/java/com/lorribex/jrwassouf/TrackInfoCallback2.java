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
        Audio116138.resetTrackInfo(player);
        player.itemTitle = item.getTitle();
        // Null metadata leaves artist, album and genre empty, so no stale values from an earlier
        // item show.
        if(trackInfo != null) {
            player.itemArtist = trackInfo.getArtist();
            player.itemAlbum = trackInfo.getAlbum();
            player.itemGenre = trackInfo.getGenre();
        } else {
            player.itemArtist = "";
            player.itemAlbum = "";
            player.itemGenre = "";
        }
        player.itemComment = "";
        player.itemUrl = item.getUrl();
        // Every field is set before the refresh, so the dialog reads complete values.
        Audio116138.refreshTrackInfo(player);
        player.dialogVisible = true;
        Audio116138.clearPendingLoad(player);
        player.showDialog(2);
    }

    final Audio116138 player;
    final AudioItem item;
}
