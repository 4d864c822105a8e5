package com.lorribex.jrwassouf;

/**
 * Callback that fills the activity's track-info fields with the resolved
 * metadata, clears the progress dialog and shows the track-info dialog.
 */
final class TrackMetadataCallback implements MetadataCallback {

    final Audio116140 activity;
    final AudioItem item;

    TrackMetadataCallback(final Audio116140 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The loading dialog is removed and the task reset before the fields are filled.
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result blanks artist, album and year, so no earlier track's values remain. Title
        // and URL always come from the item.
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Always cleared on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();

        // The flag is set and the pending item cleared before showDialog(2) is requested.
        activity.showingTrackInfo = true;
        activity.trackInfoItem = null;
        activity.showDialog(2);
    }
}
