package com.lorribex.jrwassouf;

/**
 * Applies the given track info, shows dialog 2, then starts loading the item by id.
 */
final class PlayItemTask implements Runnable {
    PlayItemTask(Audio116139 player, AudioItem item, TrackInfo2 source) {
        this.player = player;
        this.item = item;
        this.source = source;
    }

    public final void run() {
        player.removeDialog(3);
        Audio116139.applyTrackInfo(player, item, source);
        Audio116139.refreshTrackInfo(player);
        player.dialogVisible = true;
        player.showDialog(2);
        // Loading starts after the dialog is visible.
        Audio116139.loadTrack(player, item.getId());
    }

    final Audio116139 player;
    final AudioItem item;
    final TrackInfo2 source;
}
