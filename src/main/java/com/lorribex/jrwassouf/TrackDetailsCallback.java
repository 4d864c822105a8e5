package com.lorribex.jrwassouf;

final class TrackDetailsCallback implements MetadataCallback {
    final Audio116137 activity;
    final AudioItem item;

    TrackDetailsCallback(Audio116137 audioActivity, AudioItem item) {
        activity = audioActivity;
        this.item = item;
    }

    /**
     * A null trackInfo still shows dialog 2, with artist, album and year blank. The pending item
     * is cleared just before the dialog is shown.
     */
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.asyncTask = null;
        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.gettingTrackItem = null;
        activity.showDialog(2);
    }
}
