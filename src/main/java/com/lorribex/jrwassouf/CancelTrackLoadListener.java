package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    final Audio116136 activity;

    CancelTrackLoadListener(Audio116136 audioActivity) {
        activity = audioActivity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task is set. Otherwise it cancels the task with interrupt, clears
        // the pending item and task, and removes dialog 3.
        if (activity.asyncTask != null) {
            activity.asyncTask.cancel(true);
            activity.gettingTrackItem = null;
            activity.asyncTask = null;
            activity.removeDialog(3);
        }
    }
}
