/*
 * When a dialog is cancelled, cancels the activity's pending info task, clears the pending task
 * and item, and removes dialog 3.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class Audio116132CancelTaskOnCancel
        implements android.content.DialogInterface.OnCancelListener {

    Audio116132CancelTaskOnCancel(Audio116132 audio116132) {
        activity = audio116132;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // If no task is pending, nothing happens, so dialog 3 stays as it is.
        if (activity.pendingInfoTask != null) {
            activity.pendingInfoTask.cancel(true);
            activity.pendingTrackItem = null;
            activity.pendingInfoTask = null;
            activity.removeDialog(3);
        }
    }

    private final Audio116132 activity;
}
