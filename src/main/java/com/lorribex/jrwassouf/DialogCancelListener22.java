/*
 * Clears showingTrackInfo on the Audio116146 activity when the dialog this listener is attached to
 * is cancelled.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DialogCancelListener22 implements DialogInterface.OnCancelListener {

    DialogCancelListener22(Audio116146 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    private final Audio116146 activity;
}
