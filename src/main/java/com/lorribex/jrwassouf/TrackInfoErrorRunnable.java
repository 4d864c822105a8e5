package com.lorribex.jrwassouf;

import android.widget.Toast;

/**
 * UI-thread runnable that dismisses the loading dialog and shows an
 * "unable to get track info" error message.
 */
final class TrackInfoErrorRunnable implements Runnable {

    final Audio116140 activity;

    TrackInfoErrorRunnable(final Audio116140 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only the loading dialog is removed. Unlike the success paths, the task is not reset
        // here.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
