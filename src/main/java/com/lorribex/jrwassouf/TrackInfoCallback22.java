/*
 * Receives fetched metadata for one item and fills the activity's trackInfo fields from the item
 * and the metadata, then removes dialog 3, drops the finished task and opens dialog 2 with
 * showingTrackInfo set.
 */
package com.lorribex.jrwassouf;

final class TrackInfoCallback22 implements MetadataCallback {

    TrackInfoCallback22(Audio116146 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo metadata) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // Null metadata still opens the dialog, with empty artist, album and year.
        if(metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is blanked on both paths.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        // The fetch item is cleared only after every trackInfo field is set, and dialog 2 is then
        // shown.
        activity.pendingItem = null;
        activity.showDialog(2);
    }

    private final Audio116146 activity;
    private final AudioItem item;
}
