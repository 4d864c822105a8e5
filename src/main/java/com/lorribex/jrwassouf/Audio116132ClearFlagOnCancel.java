/*
 * Dialog cancel listener that sets the activity's showingTrackInfo flag to false, so dismissing by
 * cancel clears it just like a button press.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class Audio116132ClearFlagOnCancel
        implements android.content.DialogInterface.OnCancelListener {

    Audio116132ClearFlagOnCancel(Audio116132 audio116132) {
        activity = audio116132;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }

    private final Audio116132 activity;
}
