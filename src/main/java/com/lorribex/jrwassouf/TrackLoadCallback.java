/*
 * Listener for one item's track load: metadata goes to the activity's showTrackInfo with the item,
 * error codes -1 and -3 keep the supplied HTML in cachedHtml, and other codes are ignored.
 */
package com.lorribex.jrwassouf;

final class TrackLoadCallback implements PlaybackListener2 {

    TrackLoadCallback(Audio116145 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo2 metadata) {
        activity.showTrackInfo(item, metadata);
    }

    public final void onError(String html, int error) {
        switch(error) {
        case -1: 
        case -3: 
            activity.cachedHtml = html;
            break;
        }
    }

    private final Audio116145 activity;
    private final AudioItem item;
}
