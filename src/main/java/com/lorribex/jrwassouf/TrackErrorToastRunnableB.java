/*
 * Drops dialog 3 and shows a long unable_to_get_track_info toast on the Audio116137, leaving the
 * load's task fields untouched.
 */
package com.lorribex.jrwassouf;

import android.widget.Toast;

final class TrackErrorToastRunnableB implements Runnable {
    final Audio116137 activity;

    TrackErrorToastRunnableB(Audio116137 audioActivity) {
        activity = audioActivity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
