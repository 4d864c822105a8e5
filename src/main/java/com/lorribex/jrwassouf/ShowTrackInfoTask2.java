package com.lorribex.jrwassouf;

/**
 * Shows the track-info dialog with only title and description. Artist, album, year and shoutcast
 * are left empty.
 */
final class ShowTrackInfoTask2 implements Runnable {
    ShowTrackInfoTask2(Audio116138 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    public final void run() {
        player.removeDialog(3);
        player.loadTask = null;
        player.trackInfoItem = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        // Fields must be set before dialog 2 opens.
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final Audio116138 player;
    final AudioItem item;
}
