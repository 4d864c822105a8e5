package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * This class receives the results of setting a ringtone; they are not acted upon.
 */
public class SetRingtoneReceiver extends BroadcastReceiver {
    final Audio116150 activity;

    /**
     * Create a new ringtone receiver.
     * @param instance The activity instance.
     */
    public SetRingtoneReceiver(Audio116150 instance) {
        super();
        activity = instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both actions registered in onStart are matched here and leave the activity unchanged.
        if ("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
