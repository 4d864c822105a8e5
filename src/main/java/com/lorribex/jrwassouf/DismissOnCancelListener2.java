/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, so
 * track info no longer counts as shown.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DismissOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio116136 activity;

    DismissOnCancelListener2(Audio116136 audioActivity) {
        activity = audioActivity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
