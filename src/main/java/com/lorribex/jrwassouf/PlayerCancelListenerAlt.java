/*
 * Sets showingTrackInfo to false when the attached dialog is cancelled rather than confirmed by a
 * button.
 */
package com.lorribex.jrwassouf;

import android.content.DialogInterface;

final class PlayerCancelListenerAlt implements DialogInterface.OnCancelListener
{
    final Audio116129 activity;

    PlayerCancelListenerAlt(Audio116129 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        activity.showingTrackInfo = false;
    }
}
