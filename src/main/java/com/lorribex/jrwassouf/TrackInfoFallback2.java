package com.lorribex.jrwassouf;

final class TrackInfoFallback2 implements Runnable {

    TrackInfoFallback2(Audio116146 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Shows the track info dialog with only title and detail filled in. Unlike the metadata
     * callback, the dialog is created before the fields are set.
     */
    public final void run() {
        activity.removeDialog(3);
        activity.clearTrackInfoTask();
        activity.createTrackInfoDialog();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetail = item.getDetail();
        activity.onTrackInfoLoaded();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Audio116146 activity;
    private final AudioItem item;
}
