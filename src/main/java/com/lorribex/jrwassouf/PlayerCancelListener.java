/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled, for example
 * by the back key.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class PlayerCancelListener implements DialogInterface.OnCancelListener
{
    final Audio116128 activity;

    PlayerCancelListener(Audio116128 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
