package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Unlike the other three receivers, Audio116177's onStart does not register this one.
 */
public class Audio116177$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio116177 audio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are not acted upon here.
	}
}
