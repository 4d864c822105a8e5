/*
 * Playback listener tied to one audio item. Track info is forwarded to activity.showTrackInfo
 * together with that item.
 */
package com.lorribex.jrwassouf;

final class Audio116133ItemCallback
        implements PlaybackListener2 {

    Audio116133ItemCallback(Audio116133 audio116133, AudioItem audioItem) {
        activity = audio116133;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 audioinfo) {
        activity.showTrackInfo(item, audioinfo);
    }

    @Override
    public final void onError(String s, int i) {
        // Only error codes -3 and -1 keep the error text, storing it in lastHtml; every other code
        // is ignored.
        switch (i) {
            case -3:
            case -1:
                activity.lastHtml = s;
                break;
            default:
                break;
        }
    }

    private final Audio116133 activity;
    private final AudioItem item;
}
