package com.lorribex.jrwassouf;

/**
 * Shows the track-info dialog for an item from resolved stream info, then updates that track's
 * status.
 */
final class Audio116133TrackLoader
        implements Runnable {

    Audio116133TrackLoader(Audio116133 audio116133, AudioItem audioItem, StreamInfo audioinfo) {
        activity = audio116133;
        item = audioItem;
        info = audioinfo;
    }

    @Override
    public final void run() {
        // Stream info is applied before the views are refreshed, so the dialog opens with the new
        // values.
        activity.removeDialog(3);
        Audio116133.applyStreamInfo(activity, item, info);
        Audio116133.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio116133.updateTrackStatus(activity, item.getPath());
    }

    private final Audio116133 activity;
    private final StreamInfo info;
    private final AudioItem item;
}
