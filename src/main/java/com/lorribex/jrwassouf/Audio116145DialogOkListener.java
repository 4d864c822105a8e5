/*
 * Clears the activity's showingTrackInfo flag when the dialog button is clicked, whichever button
 * it is, since which is ignored.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class Audio116145DialogOkListener implements DialogInterface.OnClickListener {

    Audio116145DialogOkListener(Audio116145 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }

    private final Audio116145 activity;
}
