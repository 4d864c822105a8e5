/*
 * Cancels the activity's track-info load when the dialog it is attached to is cancelled: the task
 * is cancelled with interrupt, pending item and task cleared and dialog 3 removed; with no task
 * nothing happens.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class CancelTrackLoadListenerB implements DialogInterface.OnCancelListener {
    final Audio116137 activity;

    CancelTrackLoadListenerB(Audio116137 audioActivity) {
        activity = audioActivity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (activity.asyncTask != null) {
            activity.asyncTask.cancel(true);
            activity.gettingTrackItem = null;
            activity.asyncTask = null;
            activity.removeDialog(3);
        }
    }
}
