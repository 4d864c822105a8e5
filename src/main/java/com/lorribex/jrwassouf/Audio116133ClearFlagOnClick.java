/*
 * Dialog click listener that sets the activity's showingTrackInfo flag to false for whichever
 * button was pressed, since the index i is unused.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class Audio116133ClearFlagOnClick
        implements android.content.DialogInterface.OnClickListener {

    Audio116133ClearFlagOnClick(Audio116133 audio116133) {
        activity = audio116133;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }

    private final Audio116133 activity;
}
