package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the set ringtone service.
 */
public class Audio116151$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio116151 activity;

    /**
     * Ctor.
     *
     * @param activity the activity.
     */
    public Audio116151$SetRingtoneReceiver(Audio116151 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Handles broadcasts from the set ringtone service; no action is needed.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Receives the two actions registered in Audio116151.onStart(); neither outcome changes
        // the activity.
        String action = intent.getAction();
        if ("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
