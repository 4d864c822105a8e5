/*
 * Click listener for dialog buttons; it writes only the player's showingTrackInfo flag.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

/**
 * Any dialog button clears showingTrackInfo, whichever was pressed.
 */
final class ClickFlagListener implements android.content.DialogInterface.OnClickListener {
    ClickFlagListener(Audio116138 player) {
        this.player = player;
    }

    /**
     * The button index i and the dialog are unused.
     */
    public final void onClick(DialogInterface dialog, int i) {
        player.showingTrackInfo = false;
    }

    final Audio116138 player;
}
