package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the audio cache service.
 */
public class Audio116151$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Not set by this class; it stays null unless another class in the package assigns it.
     */
    Audio116151 activity;

    /**
     * Handles broadcasts from the audio cache service; there is nothing to act on.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
