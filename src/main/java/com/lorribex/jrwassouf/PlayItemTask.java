/*
 * Runnable that closes dialog 3, lets the player apply the fetched track info for its item, and
 * then opens dialog 2.
 */
package com.lorribex.jrwassouf;

/**
 * Applies the given track info and shows dialog 2.
 */
final class PlayItemTask implements Runnable {
    PlayItemTask(Audio116139 player, AudioItem item, TrackInfo2 source) {
        this.player = player;
        this.item = item;
        this.source = source;
    }

    public final void run() {
        player.removeDialog(3);
        player.applyTrackInfo(item, source);
        // dialogVisible is set before showDialog, so the flag is already true when the dialog is
        // created and shown.
        player.dialogVisible = true;
        player.showDialog(2);
    }

    final Audio116139 player;
    final AudioItem item;
    final TrackInfo2 source;
}
