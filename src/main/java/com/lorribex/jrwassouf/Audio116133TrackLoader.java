/*
 * Runnable that removes dialog 3, lets activity.applyTrackInfo fill the fields from the item and
 * its TrackInfo2, then opens dialog 2. It leaves trackInfoTask and pendingItem untouched.
 */
package com.lorribex.jrwassouf;

final class Audio116133TrackLoader
        implements Runnable {

    Audio116133TrackLoader(Audio116133 audio116133, AudioItem audioItem, TrackInfo2 audioinfo) {
        activity = audio116133;
        item = audioItem;
        info = audioinfo;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.applyTrackInfo(item, info);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Audio116133 activity;
    private final TrackInfo2 info;
    private final AudioItem item;
}
