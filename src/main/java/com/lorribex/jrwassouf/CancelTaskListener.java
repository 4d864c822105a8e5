/*
 * When the dialog is cancelled, cancels any pending info task, clears the item and task
 * references, and removes dialog 3 so it is rebuilt next time.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
    final Audio116128 activity;

    CancelTaskListener(Audio116128 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // With no pending task, cancelling does nothing.
        if (activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            activity.trackInfoItem = null;
            activity.infoTask = null;
            activity.removeDialog(3);
        }
    }
}
