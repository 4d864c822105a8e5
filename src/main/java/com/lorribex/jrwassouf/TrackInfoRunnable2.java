/*
 * Shows a fetched live stream status on an Audio116145 screen when run, swapping one dialog for
 * another. Because it removes and shows dialogs, it must run on that screen's main thread.
 */
package com.lorribex.jrwassouf;

final class TrackInfoRunnable2 implements Runnable {

    TrackInfoRunnable2(Audio116145 activity, AudioItem item, TrackInfo2 info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    /**
     * Replaces dialog 3 with dialog 2, filled from the stream's status.
     */
    public final void run() {
        activity.removeDialog(3);
        activity.fillTrackInfo(item, info);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Audio116145 activity;
    private final AudioItem item;
    private final TrackInfo2 info;
}
