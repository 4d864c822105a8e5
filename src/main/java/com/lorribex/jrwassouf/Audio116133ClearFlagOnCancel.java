/*
 * Dialog cancel listener that sets the activity's showingTrackInfo flag to false, so cancelling
 * clears it just like a button press.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class Audio116133ClearFlagOnCancel
        implements android.content.DialogInterface.OnCancelListener {

    Audio116133ClearFlagOnCancel(Audio116133 audio116133) {
        activity = audio116133;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }

    private final Audio116133 activity;
}
