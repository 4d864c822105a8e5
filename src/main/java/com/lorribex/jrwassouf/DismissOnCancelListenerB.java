/*
 * Resets showingTrackInfo on the Audio116137 activity whenever the dialog it is attached to gets
 * cancelled; nothing else changes.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DismissOnCancelListenerB implements DialogInterface.OnCancelListener {
    final Audio116137 activity;

    DismissOnCancelListenerB(Audio116137 audioActivity) {
        activity = audioActivity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
