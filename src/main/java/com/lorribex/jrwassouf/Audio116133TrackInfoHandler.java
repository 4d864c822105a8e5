/*
 * Metadata callback that fills the activity's track-info fields and opens dialog 2. Title and
 * description come from the stored item, and the shoutcast field is blanked.
 */
package com.lorribex.jrwassouf;

final class Audio116133TrackInfoHandler
        implements MetadataCallback {

    Audio116133TrackInfoHandler(Audio116133 audio116133, AudioItem audioItem) {
        activity = audio116133;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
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
        // pendingItem is cleared just before the dialog is shown, while trackInfoTask was already
        // cleared at the start.
        activity.pendingItem = null;
        activity.showDialog(2);
    }

    private final Audio116133 activity;
    private final AudioItem item;
}
