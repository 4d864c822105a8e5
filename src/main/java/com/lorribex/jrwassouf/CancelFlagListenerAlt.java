/*
 * Cancel listener that sets the player's dialogVisible flag to false whenever the dialog it is
 * attached to is cancelled.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class CancelFlagListenerAlt implements android.content.DialogInterface.OnCancelListener {
    CancelFlagListenerAlt(Audio116139 player) {
        this.player = player;
    }

    public final void onCancel(DialogInterface dialog) {
        player.dialogVisible = false;
    }

    final Audio116139 player;
}
