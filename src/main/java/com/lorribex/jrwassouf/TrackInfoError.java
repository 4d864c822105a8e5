/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.lorribex.jrwassouf;

import android.widget.Toast;

final class TrackInfoError implements Runnable {

    TrackInfoError(Audio116145 activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    private final Audio116145 activity;
}
