/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info toast; the literal 1 is
 * Toast.LENGTH_LONG.
 */
package com.lorribex.jrwassouf;

import android.widget.Toast;

final class Audio116133TrackInfoErrorToast
        implements Runnable {

    Audio116133TrackInfoErrorToast(Audio116133 audio116133) {
        activity = audio116133;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    private final Audio116133 activity;
}
