package com.lorribex.jrwassouf;

/**
 * Forwards load results for one item to the player.
 */
final class PlaybackListener implements PlaybackListener2 {
    PlaybackListener(Audio116138 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo2 info) {
        player.showTrackInfo(item, info);
    }

    public final void onError(String url, int what) {
        // Only error codes -3 and -1 record the failing url in lastHtml. Every other code is
        // ignored.
        switch(what) {
        default:
            break;

        case -3: 
        case -1: 
            player.lastHtml = url;
            break;
        }
    }

    final Audio116138 player;
    final AudioItem item;
}
