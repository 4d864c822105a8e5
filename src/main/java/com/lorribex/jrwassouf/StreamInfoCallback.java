/*
 * Passes track info for the captured item to Audio116141.showTrackInfo. On errors, it keeps the
 * source string in lastBadHtml only for codes -1 and -3.
 */
package com.lorribex.jrwassouf;

final class StreamInfoCallback implements PlaybackListener2
{
    final Audio116141 audio;
    final AudioItem item;
    
    StreamInfoCallback(final Audio116141 audio, final AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo2 trackInfo) {
        this.audio.showTrackInfo(this.item, trackInfo);
    }
    
    @Override
    public final void onError(final String source, final int code) {
        // For any other code, lastBadHtml keeps its earlier value.
        switch (code) {
            case -3:
            case -1: {
                this.audio.lastBadHtml = source;
                break;
            }
            default: {
                break;
            }
        }
    }
}
