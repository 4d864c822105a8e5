/*
 * On dialog cancel, stops the activity's pending info task, nulls trackInfoItem and infoTask, and
 * removes dialog 3 so its next showing builds it again.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener
{
    final Audio116129 activity;

    CancelTaskListenerAlt(Audio116129 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Nothing happens when infoTask is already null.
        if (activity.infoTask != null)
        {
            activity.infoTask.cancel(true);
            activity.trackInfoItem = null;
            activity.infoTask = null;
            activity.removeDialog(3);
        }
    }
}
