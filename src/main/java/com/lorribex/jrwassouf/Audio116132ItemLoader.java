/*
 * Runnable that shows dialog 2 for an item using only the item's own title and description, with
 * the artist, album, year and shoutcast fields blanked.
 */
package com.lorribex.jrwassouf;

final class Audio116132ItemLoader
        implements Runnable {

    Audio116132ItemLoader(Audio116132 audio116132, AudioItem audioItem) {
        activity = audio116132;
        item = audioItem;
    }

    @Override
    public final void run() {
        // Dialog 3 and the pending task and item are cleared first, so no request is left pending
        // once dialog 2 opens.
        activity.removeDialog(3);
        activity.pendingInfoTask = null;
        activity.pendingTrackItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Audio116132 activity;
    private final AudioItem item;
}
