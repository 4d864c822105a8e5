package com.lorribex.jrwassouf;

import android.content.DialogInterface;

/**
 * Called when a button of the track-info dialog is clicked. Sets
 * {@link Audio116140#showingTrackInfo} to false.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {

    final Audio116140 activity;

    DialogClickListener(final Audio116140 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Every button clears the flag; which is ignored.
        activity.showingTrackInfo = false;
    }
}
