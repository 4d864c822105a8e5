package com.lorribex.jrwassouf;

/**
 * Shows the track-info dialog with only title and url. Artist, album, genre and comment are left
 * empty.
 */
final class ShowTrackInfoTaskAlt implements Runnable {
    ShowTrackInfoTaskAlt(Audio116139 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    public final void run() {
        player.removeDialog(3);
        Audio116139.resetTrackInfo(player);
        Audio116139.clearPendingLoad(player);
        player.itemTitle = item.getTitle();
        player.itemArtist = "";
        player.itemAlbum = "";
        player.itemGenre = "";
        player.itemComment = "";
        player.itemUrl = item.getUrl();
        // Fields must be set before this refresh and before dialog 2 opens.
        Audio116139.refreshTrackInfo(player);
        player.dialogVisible = true;
        player.showDialog(2);
    }

    final Audio116139 player;
    final AudioItem item;
}
