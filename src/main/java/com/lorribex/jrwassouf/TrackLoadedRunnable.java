/*
 * Completes a track-info load for one item on an Audio116136 when run. Dialog 3 is removed and
 * asyncTask and gettingTrackItem are cleared first, so the cancel listener on the loading dialog
 * no longer finds a task, then the track-info fields are filled and dialog 2 shown.
 */
package com.lorribex.jrwassouf;

final class TrackLoadedRunnable implements Runnable {
    final Audio116136 activity;
    final AudioItem item;

    TrackLoadedRunnable(Audio116136 audioActivity, AudioItem item) {
        activity = audioActivity;
        this.item = item;
    }

    public final void run() {
        activity.removeDialog(3);
        activity.asyncTask = null;
        activity.gettingTrackItem = null;
        // Fields are assigned before showDialog(2). Only title and
        // description come from the item.
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // True before showDialog(2), so the dialog sees track info as shown while it is created.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
