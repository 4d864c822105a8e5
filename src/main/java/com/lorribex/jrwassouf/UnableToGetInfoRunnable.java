/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.lorribex.jrwassouf;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable
{
    final Audio116128 activity;

    UnableToGetInfoRunnable(Audio116128 activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
