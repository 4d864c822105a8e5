/*
 * Hands resolved TrackInfo2 for the item to showTrackInfo. For error codes -3 and -1 it stores the
 * HTML in lastHtml, and it drops every other code silently.
 */
package com.lorribex.jrwassouf;

final class StreamResultListenerAlt implements PlaybackListener2
{
    final Audio116129 activity;
    final AudioItem item;

    StreamResultListenerAlt(Audio116129 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo2 info)
    {
        activity.showTrackInfo(item, info);
    }

    @Override
    public void onError(String html, int errorCode)
    {
        switch (errorCode)
        {
            case -3:
            case -1:
                activity.lastHtml = html;
                break;

            default:
                break;
        }
    }
}
