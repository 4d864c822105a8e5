/*
 * Shows fetched track info for one item. It removes dialog 3, hands the item and metadata to
 * applyMetadata, raises showingTrackInfo, shows dialog 2 and then sets the title from the item's
 * URL.
 */
package com.lorribex.jrwassouf;

final class PlayTrackTask implements Runnable {
    PlayTrackTask(Audio116136 activity, AudioItem item, TrackInfo2 info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.applyMetadata(item, info);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.setTrackTitle(item.getUrl());
    }

    final Audio116136 activity;
    final AudioItem item;
    final TrackInfo2 info;
}
