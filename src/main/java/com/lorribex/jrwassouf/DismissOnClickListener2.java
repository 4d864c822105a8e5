/*
 * Clears showingTrackInfo when any button of the dialog it is attached to is clicked; the which
 * argument is ignored.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DismissOnClickListener2 implements DialogInterface.OnClickListener {
    final Audio116136 activity;

    DismissOnClickListener2(Audio116136 audioActivity) {
        activity = audioActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
