/*
 * Dialog click listener that sets the player's dialogVisible flag to false for any button index it
 * receives.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class ClickFlagListenerAlt implements android.content.DialogInterface.OnClickListener {
    ClickFlagListenerAlt(Audio116139 player) {
        this.player = player;
    }

    public final void onClick(DialogInterface dialog, int i) {
        player.dialogVisible = false;
    }

    final Audio116139 player;
}
