package com.lorribex.jrwassouf;

/**
 * Shows the track-info dialog for an item from its stream's status, in place of the progress
 * dialog.
 */
final class Audio116132TrackInfoRunnable
        implements Runnable {

    Audio116132TrackInfoRunnable(Audio116132 audio116132, AudioItem audioItem, TrackInfo2 audioinfo) {
        activity = audio116132;
        item = audioItem;
        info = audioinfo;
    }

    @Override
    public final void run() {
        // The fields are filled before dialog 2 is shown, so it opens with the new values.
        activity.removeDialog(3);
        activity.setStreamTrackInfo(item, info);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Audio116132 activity;
    private final TrackInfo2 info;
    private final AudioItem item;
}
