package com.lorribex.jrwassouf;

/**
 * Callback bound to an {@link AudioItem}. Forwards the resolved
 * {@link TrackInfo2} result to the {@link Audio116140} activity and
 * records the source when an error -1 or -3 occurs.
 */
final class CacheCallbackImpl implements PlaybackListener2 {

    final Audio116140 activity;
    final AudioItem item;

    CacheCallbackImpl(final Audio116140 activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo) {
        // The result is forwarded together with the item captured at construction.
        activity.showTrackInfo(item, trackInfo);
    }

    @Override
    public final void onError(String source, int code) {
        // Codes -3 and -1 share one branch that stores the source in lastBadHtml. A later error
        // overwrites an earlier one, and other codes leave it untouched.
        switch (code) {
            case -3:
            case -1: {
                activity.lastBadHtml = source;
                break;
            }
            default:
                break;
        }
    }
}
