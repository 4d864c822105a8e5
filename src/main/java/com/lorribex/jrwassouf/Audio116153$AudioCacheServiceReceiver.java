package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for responses from the cache manager.
 */
public class Audio116153$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio116153 activity;

	/**
	 * Receives and ignores every intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
