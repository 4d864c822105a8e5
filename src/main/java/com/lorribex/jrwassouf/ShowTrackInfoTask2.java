package com.lorribex.jrwassouf;

/**
 * Shows the track-info dialog with only title and url. Artist, album, genre and comment are left
 * empty.
 */
final class ShowTrackInfoTask2 implements Runnable {
    ShowTrackInfoTask2(Audio116138 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    public final void run() {
        player.removeDialog(3);
        Audio116138.resetTrackInfo(player);
        Audio116138.clearPendingLoad(player);
        player.itemTitle = item.getTitle();
        player.itemArtist = "";
        player.itemAlbum = "";
        player.itemGenre = "";
        player.itemComment = "";
        player.itemUrl = item.getUrl();
        // Fields must be set before this refresh and before dialog 2 opens.
        Audio116138.refreshTrackInfo(player);
        player.dialogVisible = true;
        player.showDialog(2);
    }

    final Audio116138 player;
    final AudioItem item;
}
