/*
 * Registered by the activity for the set-ringtone service's success and error broadcasts. Both
 * actions are matched, but neither branch changes any state or view, so the outcome of setting a
 * sound is not shown through this receiver.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives results from the set-ringtone service.
 */
public class Audio116135$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio116135 activity;

    public Audio116135$SetRingtoneReceiver(Audio116135 act)
    {
        this.activity = act;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        if ("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            // do nothing
        }
        else if ("com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action))
        {
            // do nothing
        }
    }
}
