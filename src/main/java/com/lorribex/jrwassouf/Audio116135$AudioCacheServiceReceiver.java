/*
 * Broadcast receiver holding a reference to the screen's activity; its onReceive ignores every
 * intent it is given and changes nothing.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 */
public class Audio116135$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio116135 cacheActivity;

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
    }
}
