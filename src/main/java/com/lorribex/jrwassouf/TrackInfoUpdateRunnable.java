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
        activity.removeDialog(3);
        Audio116140.resetTrackTask(activity);
        // Runs before the fields below are assigned.
        Audio116140.refreshTrackInfo(activity);

        // Only title and URL come from the item. Every other field is blanked so no earlier
        // track's metadata remains.
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoUrl = item.getUrl();

        Audio116140.refreshControls(activity);
        // Set before showDialog(2). The dialog listeners clear it.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
