/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class Audio116145DialogCancelListener implements DialogInterface.OnCancelListener {

    Audio116145DialogCancelListener(Audio116145 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

    private final Audio116145 activity;
}
