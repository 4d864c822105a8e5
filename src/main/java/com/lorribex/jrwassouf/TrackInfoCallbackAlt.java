/*
 * Metadata callback that closes dialog 3, copies title and url from the item and artist, album and
 * genre from the fetched metadata into the player, then shows dialog 2.
 */
package com.lorribex.jrwassouf;

final class TrackInfoCallbackAlt implements MetadataCallback {
    TrackInfoCallbackAlt(Audio116139 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        player.loadTask = null;
        player.itemTitle = item.getTitle();
        // Null metadata blanks the three metadata fields rather than keeping values from a
        // previous item.
        if(trackInfo != null) {
            player.itemArtist = trackInfo.getArtist();
            player.itemAlbum = trackInfo.getAlbum();
            player.itemGenre = trackInfo.getGenre();
        } else {
            player.itemArtist = "";
            player.itemAlbum = "";
            player.itemGenre = "";
        }
        // The comment field is always blank on this path.
        player.itemComment = "";
        player.itemUrl = item.getUrl();
        // Every field is set before the dialog opens, so it reads complete values.
        player.dialogVisible = true;
        // trackInfoItem is cleared because the lookup has finished.
        player.trackInfoItem = null;
        player.showDialog(2);
    }

    final Audio116139 player;
    final AudioItem item;
}
