/*
 * Aborts a pending lookup when its dialog is cancelled: it interrupts the task, clears the pending
 * task and item, and removes dialog 3. With no pending task it does nothing.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class CancelTaskListener3 implements android.content.DialogInterface.OnCancelListener {
    CancelTaskListener3(Audio116135 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.pendingTask != null) {
            activity.pendingTask.cancel(true);
            activity.pendingItem = null;
            activity.pendingTask = null;
            activity.removeDialog(3);
        }
    }

    final Audio116135 activity;
}
