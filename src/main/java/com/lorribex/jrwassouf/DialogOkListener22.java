/*
 * Clears showingTrackInfo on the Audio116146 activity when the dialog button is clicked, whichever
 * button it is.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DialogOkListener22 implements DialogInterface.OnClickListener {

    DialogOkListener22(Audio116146 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }

    private final Audio116146 activity;
}
