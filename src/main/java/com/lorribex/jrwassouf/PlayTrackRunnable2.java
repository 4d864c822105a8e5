/*
 * Carries one item and its fetched TrackInfo2 to an Audio116137 for a later run. showingTrackInfo
 * is set before showDialog(2), so the flag is already true while the dialog is created and filled
 * from the data doPlayTrackInfo applied.
 */
package com.lorribex.jrwassouf;

final class PlayTrackRunnable2 implements Runnable {
    final Audio116137 activity;
    final AudioItem item;
    final TrackInfo2 trackInfo;

    PlayTrackRunnable2(Audio116137 audioActivity, AudioItem item, TrackInfo2 trackInfo) {
        activity = audioActivity;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    /**
     * Removes dialog 3, applies trackInfo and shows dialog 2.
     */
    public final void run() {
        activity.removeDialog(3);
        activity.doPlayTrackInfo(item, trackInfo);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
