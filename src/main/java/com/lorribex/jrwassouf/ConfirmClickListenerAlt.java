/*
 * Resets showingTrackInfo to false on a click of the dialog button this listener is attached to,
 * whichever button is pressed.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class ConfirmClickListenerAlt implements DialogInterface.OnClickListener
{
    final Audio116129 activity;

    ConfirmClickListenerAlt(Audio116129 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.showingTrackInfo = false;
    }
}
