package com.lorribex.jrwassouf;

final class TrackLoadRunnable implements Runnable {

    TrackLoadRunnable(Audio116146 activity, AudioItem item, TrackInfo2 result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    public final void run() {
        // Dialog 3 is removed first. The result is stored before dialog 2 is shown.
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Audio116146 activity;
    private final AudioItem item;
    private final TrackInfo2 result;
}
