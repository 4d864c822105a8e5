/*
 * Relays lookup results for one item to the activity. Track info goes to postTrackInfo with that
 * item, error codes -1 and -3 record the URL in lastStatusHtml, and every other code is ignored.
 */
package com.lorribex.jrwassouf;

final class TrackCallback implements PlaybackListener2 {
    TrackCallback(Audio116135 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 info) {
        activity.postTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int i) {
        switch (i) {
        default:
            return;

        case -1: 
        case -3: 
            activity.lastStatusHtml = url;
            break;
        }
    }

    final Audio116135 activity;
    final AudioItem item;
}
