package com.lorribex.jrwassouf;

import android.content.DialogInterface;

/**
 * Called when the track-info dialog is cancelled. Clears the
 * {@link Audio116140#showingTrackInfo} flag.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final Audio116140 activity;

    DialogCancelListener(final Audio116140 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling and clicking a button both clear this flag, so any way of leaving the dialog
        // ends false.
        activity.showingTrackInfo = false;
    }
}
