/*
 * Takes a metadata lookup result for one item. It clears the pending asyncTask and
 * gettingTrackItem, fills the activity's trackInfo fields from the item and the result, and shows
 * dialog 2.
 */
package com.lorribex.jrwassouf;

final class TrackInfoResultCallbackAlt implements MetadataCallback {
    TrackInfoResultCallbackAlt(Audio116136 activity, AudioItem item) {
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
        // Shoutcast is blanked on every call, whatever the result holds.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        // gettingTrackItem is cleared only after every field is set, just before the dialog is
        // shown.
        activity.gettingTrackItem = null;
        activity.showDialog(2);
    }

    final Audio116136 activity;
    final AudioItem item;
}
