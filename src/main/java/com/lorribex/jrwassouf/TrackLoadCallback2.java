/*
 * Listener for one item's track load: metadata goes to the activity's showTrackInfoTask with the
 * item, error codes -1 and -3 keep the supplied HTML in lastHtml, and other codes are ignored.
 */
package com.lorribex.jrwassouf;

final class TrackLoadCallback2 implements PlaybackListener2 {

    TrackLoadCallback2(Audio116146 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo2 metadata) {
        activity.showTrackInfoTask(item, metadata);
    }

    public final void onError(String html, int error) {
        switch(error) {
        case -1: 
        case -3: 
            activity.lastHtml = html;
            break;
        }
    }

    private final Audio116146 activity;
    private final AudioItem item;
}
