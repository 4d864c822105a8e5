/*
 * Cancel listener for a dialog whose dismissal must reset the player's showingTrackInfo state.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled.
 */
final class CancelFlagListener implements android.content.DialogInterface.OnCancelListener {
    CancelFlagListener(Audio116138 player) {
        this.player = player;
    }

    /**
     * The dialog argument is ignored, so one instance works for any dialog.
     */
    public final void onCancel(DialogInterface dialog) {
        player.showingTrackInfo = false;
    }

    final Audio116138 player;
}
