/*
 * Dialog cancel listener that stops the player's loadTask with cancel(true), clears trackInfoItem
 * and loadTask, and removes dialog 3.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class CancelTaskListenerAlt2 implements android.content.DialogInterface.OnCancelListener {
    CancelTaskListenerAlt2(Audio116139 player) {
        this.player = player;
    }

    public final void onCancel(DialogInterface dialog) {
        // Nothing happens when loadTask is already null, for example on a second cancel.
        if(player.loadTask != null) {
            player.loadTask.cancel(true);
            player.trackInfoItem = null;
            player.loadTask = null;
            player.removeDialog(3);
        }
    }

    final Audio116139 player;
}
