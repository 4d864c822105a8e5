/*
 * Playback listener tied to one audio item. Track info is forwarded to activity.showTrackInfo
 * together with that item.
 */
package com.lorribex.jrwassouf;

final class Audio116132ItemCallback
        implements PlaybackListener2 {

    Audio116132ItemCallback(Audio116132 audio116132, AudioItem audioItem) {
        activity = audio116132;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 audioinfo) {
        activity.showTrackInfo(item, audioinfo);
    }

    @Override
    public final void onError(String s, int i) {
        // Only error codes -3 and -1 keep the error text, storing it in lastBadHtml; every other
        // code is dropped.
        switch (i) {
            case -3:
            case -1:
                activity.lastBadHtml = s;
                break;
            default:
                break;
        }
    }

    private final Audio116132 activity;
    private final AudioItem item;
}
