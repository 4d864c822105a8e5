/*
 * Broadcast receiver for the SetRingtoneService RINGTONE_SET and ERROR actions; onReceive compares
 * the action against both names but changes no state and shows nothing.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for SetRingtoneService intents
 */
public class Audio116146$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Activity passed in by onStart when it registers this receiver.
     */
    final Audio116146 activity;

    public Audio116146$SetRingtoneReceiver(Audio116146 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action);
        }
    }
}
