/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast (a duration of 1
 * is Toast.LENGTH_LONG).
 */
package com.lorribex.jrwassouf;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    TrackInfoErrorTask(Audio116135 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio116135 activity;
}
