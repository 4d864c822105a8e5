/*
 * Sets the activity's showingTrackInfo to false on a click of any dialog button, whatever which
 * holds.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DismissOnClickListenerB implements DialogInterface.OnClickListener {
    final Audio116137 activity;

    DismissOnClickListenerB(Audio116137 audioActivity) {
        activity = audioActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
