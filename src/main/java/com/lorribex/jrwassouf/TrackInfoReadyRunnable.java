/*
 * Finishes a track-info load for one item when no metadata was fetched. asyncTask and
 * gettingTrackItem are cleared before the dialog fields are filled, so a cancel of the loading
 * dialog afterwards finds no task to cancel.
 */
package com.lorribex.jrwassouf;

final class TrackInfoReadyRunnable implements Runnable {
    final Audio116137 activity;
    final AudioItem item;

    TrackInfoReadyRunnable(Audio116137 audioActivity, AudioItem item) {
        activity = audioActivity;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only title and description from the item. The other fields are cleared.
     */
    public final void run() {
        activity.removeDialog(3);
        activity.asyncTask = null;
        activity.gettingTrackItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Set before showDialog(2), so the flag is already true when the dialog is built.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
