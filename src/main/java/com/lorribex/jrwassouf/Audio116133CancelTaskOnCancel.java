/*
 * When a dialog is cancelled, cancels the activity's trackInfoTask, clears it and pendingItem, and
 * removes dialog 3.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class Audio116133CancelTaskOnCancel
        implements android.content.DialogInterface.OnCancelListener {

    Audio116133CancelTaskOnCancel(Audio116133 audio116133) {
        activity = audio116133;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        // If no task is pending, nothing happens, so dialog 3 is not removed by this listener.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.pendingItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }

    private final Audio116133 activity;
}
