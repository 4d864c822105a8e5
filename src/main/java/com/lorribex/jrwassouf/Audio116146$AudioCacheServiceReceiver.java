/*
 * Broadcast receiver tied to an Audio116146 activity through a field; onReceive copies that field
 * into a local and changes no state.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for AudioCacheService intents
 */
public class Audio116146$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity reference; nothing in this class assigns it.
     */
    Audio116146 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio116146 activity = this.activity;
    }
}
