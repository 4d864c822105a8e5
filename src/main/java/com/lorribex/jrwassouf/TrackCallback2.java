/*
 * Receives metadata callbacks for one item: track info is forwarded with that item to
 * playTrackInfo, and error codes -1 and -3 store the failing url in lastBadHtml.
 */
package com.lorribex.jrwassouf;

final class TrackCallback2 implements PlaybackListener2 {
    final Audio116137 activity;
    final AudioItem item;

    TrackCallback2(Audio116137 audioActivity, AudioItem item) {
        activity = audioActivity;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo2 trackInfo) {
        activity.playTrackInfo(item, trackInfo);
    }

    public final void onError(String url, int errorCode) {
        String.format("onError: %d for: %s", errorCode, url);
        switch (errorCode) {
        // Codes other than -1 and -3 leave lastBadHtml as it was.
        default:
            break;
        case -1:
        case -3:
            activity.lastBadHtml = url;
            break;
        }
    }
}
