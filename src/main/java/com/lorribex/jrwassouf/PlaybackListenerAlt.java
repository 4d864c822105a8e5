/*
 * Playback callback bound to one item: track info is forwarded to the player together with that
 * item, and some errors record their url.
 */
package com.lorribex.jrwassouf;

final class PlaybackListenerAlt implements PlaybackListener2 {
    PlaybackListenerAlt(Audio116139 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    public final void onTrackInfo(TrackInfo2 info) {
        player.showTrackInfo(item, info);
    }

    public final void onError(String url, int what) {
        // Only codes -1 and -3 store the url in errorMessage; other codes leave it unchanged.
        switch(what) {
        default:
            break;

        case -3: 
        case -1: 
            player.errorMessage = url;
            break;
        }
    }

    final Audio116139 player;
    final AudioItem item;
}
