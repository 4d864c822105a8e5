/*
 * On cancel, if a track info fetch is running, interrupts it with cancel(true), clears the item
 * being fetched and the task reference, and removes dialog 3; otherwise it does nothing.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {

    DialogCancelTaskListener(Audio116145 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if(activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.gettingTrackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }

    private final Audio116145 activity;
}
