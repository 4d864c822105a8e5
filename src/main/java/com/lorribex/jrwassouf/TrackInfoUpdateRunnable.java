/*
 * Shows the track-info dialog for an item using only its title and URL, after closing the loading
 * dialog and clearing the pending task state.
 */
package com.lorribex.jrwassouf;

/**
 * UI-thread runnable that shows the track-info dialog with only the
 * item's title and URL filled in.
 */
final class TrackInfoUpdateRunnable implements Runnable {

    final Audio116140 activity;
    final AudioItem item;

    TrackInfoUpdateRunnable(final Audio116140 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // The loading dialog is removed and the task and item are cleared first, so nothing is
        // still pending when dialog 2 opens.
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;

        activity.trackInfoTitle = item.getTitle();
        // The other fields are blanked so that values from an earlier track do not appear in the
        // dialog.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();

        // The flag is set before showDialog(2).
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
