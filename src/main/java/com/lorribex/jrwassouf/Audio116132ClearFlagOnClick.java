/*
 * Dialog click listener that sets the activity's showingTrackInfo flag to false for any button,
 * since the button index i is ignored.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class Audio116132ClearFlagOnClick
        implements android.content.DialogInterface.OnClickListener {

    Audio116132ClearFlagOnClick(Audio116132 audio116132) {
        activity = audio116132;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }

    private final Audio116132 activity;
}
