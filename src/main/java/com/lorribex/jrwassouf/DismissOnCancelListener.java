/*
 * Clears the activity's trackInfoShowing flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DismissOnCancelListener implements android.content.DialogInterface.OnCancelListener {
    DismissOnCancelListener(Audio116135 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.trackInfoShowing = false;
    }

    final Audio116135 activity;
}
