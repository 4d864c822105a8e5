package com.lorribex.jrwassouf;

import android.content.DialogInterface;

/**
 * Cancels the in-progress track-info task when the user dismisses the
 * loading dialog, then clears the pending item and the task and
 * dismisses the dialog.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener {

    final Audio116140 activity;

    TaskCancelListener(final Audio116140 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task, cancelling the loading dialog does nothing else.
        if (activity.trackInfoTask != null) {
            // cancel(true) lets AsyncTask interrupt the worker thread if it is running. The
            // clearing and removal follow only after this.
            activity.trackInfoTask.cancel(true);
            activity.trackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }
}
