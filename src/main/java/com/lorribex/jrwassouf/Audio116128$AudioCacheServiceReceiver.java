/*
 * Broadcast receiver that holds a reference to the audio activity; its onReceive ignores every
 * intent it gets.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// receiver for audio cache service broadcasts
public class Audio116128$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio116128 activity;
	
    @Override
    public void onReceive(Context context, Intent intent) {
	}
}
