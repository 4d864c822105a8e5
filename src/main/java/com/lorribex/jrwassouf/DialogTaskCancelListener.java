/*
 * Cancelling the loading dialog stops the pending track-info task, forgets its item and removes
 * dialog 3, so that dialog is built anew the next time it is shown.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class DialogTaskCancelListener implements DialogInterface.OnCancelListener {

    final Audio116177 activity;

    DialogTaskCancelListener(Audio116177 player) {
        activity = player;
    }

    public void onCancel(DialogInterface dialog) {
        // user canceled loading dialog (id 3)
    	if(activity.trackInfoTask != null){
            // cancel(true) allows the running worker to be interrupted. When no task is pending,
            // nothing is done.
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.gettingTrackInfoItem = null;
            activity.removeDialog(3);
    	}
    }
}
