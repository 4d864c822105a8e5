/*
 * Runnable that shows dialog 2 for an item using only the item's own title and description, with
 * the artist, album, year and shoutcast fields blanked.
 */
package com.lorribex.jrwassouf;

final class Audio116133ItemLoader
        implements Runnable {

    Audio116133ItemLoader(Audio116133 audio116133, AudioItem audioItem) {
        activity = audio116133;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3, trackInfoTask and pendingItem are cleared first, so no request is left pending
        // once dialog 2 opens.
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Audio116133 activity;
    private final AudioItem item;
}
