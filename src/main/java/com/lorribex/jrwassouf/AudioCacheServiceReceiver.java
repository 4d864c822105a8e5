package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Every cache service broadcast that reaches this receiver is ignored.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio116150 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts from the cache service are not acted upon.
    }
}
