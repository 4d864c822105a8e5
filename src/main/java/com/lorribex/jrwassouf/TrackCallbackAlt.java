/*
 * Forwards results for one item to the activity. Track info is passed to postTrackInfo with that
 * item; for error codes -1 and -3 the URL is kept in lastBadHtml, and other codes are dropped.
 */
package com.lorribex.jrwassouf;

final class TrackCallbackAlt implements PlaybackListener2 {
    TrackCallbackAlt(Audio116136 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        activity.postTrackInfo(item, trackInfo);
    }

    @Override
    public final void onError(String url, int i) {
        switch (i) {
        default:
            return;

        case -1: 
        case -3: 
            activity.lastBadHtml = url;
            break;
        }
    }

    final Audio116136 activity;
    final AudioItem item;
}
