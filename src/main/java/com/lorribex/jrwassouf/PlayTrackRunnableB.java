/*
 * Holds one item and its fetched TrackInfo2 for an Audio116138 until run. The fields are applied
 * through fillTrackInfo and showingTrackInfo set before showDialog(2), so the dialog sees both
 * when it is created.
 */
package com.lorribex.jrwassouf;

final class PlayTrackRunnableB implements Runnable {
    final Audio116138 activity;
    final AudioItem item;
    final TrackInfo2 trackInfo;

    PlayTrackRunnableB(Audio116138 audioActivity, AudioItem item, TrackInfo2 trackInfo) {
        activity = audioActivity;
        this.item = item;
        this.trackInfo = trackInfo;
    }

    /**
     * Removes dialog 3, applies trackInfo and shows dialog 2.
     */
    public final void run() {
        activity.removeDialog(3);
        activity.fillTrackInfo(item, trackInfo);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
