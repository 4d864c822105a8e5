package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
    final Audio116136 activity;

    CancelTrackLoadListener(Audio116136 audioActivity) {
        activity = audioActivity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task is set. Otherwise it cancels the task with interrupt and
        // restores status, blinking and dialog 3.
        if (activity.asyncTask != null) {
            activity.asyncTask.cancel(true);
            activity.regularStatus();
            activity.stopBlinking();
            activity.removeDialog(3);
        }
    }
}
