/*
 * Runnable for a failed track-info lookup: it removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.lorribex.jrwassouf;

import android.widget.Toast;

final class TrackInfoErrorTask2 implements Runnable {
    TrackInfoErrorTask2(Audio116138 player) {
        this.player = player;
    }

    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio116138 player;
}
