/*
 * Runnable that fills the player's item fields from the item alone and opens dialog 2, after
 * removing dialog 3 and dropping the pending load task and item.
 */
package com.lorribex.jrwassouf;

final class ShowTrackInfoTaskAlt implements Runnable {
    ShowTrackInfoTaskAlt(Audio116139 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    public final void run() {
        player.removeDialog(3);
        player.loadTask = null;
        player.trackInfoItem = null;
        player.itemTitle = item.getTitle();
        // Artist, album, genre and comment are blanked so values from an earlier item do not
        // appear.
        player.itemArtist = "";
        player.itemAlbum = "";
        player.itemGenre = "";
        player.itemComment = "";
        player.itemUrl = item.getUrl();
        // Fields must be set before dialog 2 opens.
        player.dialogVisible = true;
        player.showDialog(2);
    }

    final Audio116139 player;
    final AudioItem item;
}
