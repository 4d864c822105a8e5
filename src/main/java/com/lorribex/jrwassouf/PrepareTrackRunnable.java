package com.lorribex.jrwassouf;

/**
 * Runs on the UI thread once track info has been retrieved. Shows the
 * track-info dialog for the item.
 */
final class PrepareTrackRunnable implements Runnable {

    final Audio116140 activity;
    final AudioItem item;
    final TrackInfo2 result;

    PrepareTrackRunnable(final Audio116140 activity, final AudioItem item, final TrackInfo2 trackInfo) {
        this.activity = activity;
        this.item = item;
        this.result = trackInfo;
    }

    @Override
    public final void run() {
        // The loading dialog (3) is removed before the track-info dialog (2) is requested.
        activity.removeDialog(3);

        activity.applyTrackInfo(item, result);
        // Set before showDialog(2). The dialog's cancel and click listeners clear it again.
        activity.showingTrackInfo = true;
        activity.showDialog(2);

    }
}
