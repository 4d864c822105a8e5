package com.lorribex.jrwassouf;

final class TrackInfoResultCallback2 implements MetadataCallback {
    TrackInfoResultCallback2(Audio116135 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. A null result still shows the item's title and
     * description, with the other fields blank.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.pendingTask = null;
        activity.infoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.getArtist();
            activity.infoAlbum = trackInfo.getAlbum();
            activity.infoYear = trackInfo.getYear();
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        // The shoutcast field is always blank on this path.
        activity.infoShoutcast = "";
        activity.infoDescription = item.getDescription();
        activity.trackInfoShowing = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }

    final Audio116135 activity;
    final AudioItem item;
}
