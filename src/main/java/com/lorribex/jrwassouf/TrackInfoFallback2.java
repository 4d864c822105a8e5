package com.lorribex.jrwassouf;

final class TrackInfoFallback2 implements Runnable {

    TrackInfoFallback2(Audio116146 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows the track info dialog with only title and detail filled in. Unlike the metadata
     * callback, the fetch item is cleared before the fields are set.
     */
    public final void run() {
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

    private final Audio116146 activity;
    private final AudioItem item;
}
