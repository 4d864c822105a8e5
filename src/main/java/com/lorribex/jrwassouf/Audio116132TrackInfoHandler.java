/*
 * Metadata callback that fills the activity's track-info fields and opens dialog 2. Title and
 * description come from the stored item, and the shoutcast field is blanked.
 */
package com.lorribex.jrwassouf;

final class Audio116132TrackInfoHandler
        implements MetadataCallback {

    Audio116132TrackInfoHandler(Audio116132 audio116132, AudioItem audioItem) {
        activity = audio116132;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        activity.pendingInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // With a null result, artist, album and year become empty strings, and the dialog still
        // opens, showing only the item's own title and description.
        if (trackinfo != null) {
            activity.trackInfoArtist = trackinfo.getArtist();
            activity.trackInfoAlbum = trackinfo.getAlbum();
            activity.trackInfoYear = trackinfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        // pendingTrackItem is cleared just before the dialog is shown, while pendingInfoTask was
        // already cleared at the start.
        activity.pendingTrackItem = null;
        activity.showDialog(2);
    }

    private final Audio116132 activity;
    private final AudioItem item;
}
