package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver's onReceive takes no action on any broadcast.
 */
public class Audio116138$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio116138 activity;

	// Results broadcast from the AudioCache service are ignored.
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
