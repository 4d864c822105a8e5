/*
 * Clears the activity's trackInfoShowing flag when any button of the dialog this listener is
 * attached to is clicked.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DismissOnClickListener implements android.content.DialogInterface.OnClickListener {
    DismissOnClickListener(Audio116135 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.trackInfoShowing = false;
    }

    final Audio116135 activity;
}
