/*
 * Holds a reference to the list screen, but its onReceive is empty, so every broadcast it gets is
 * dropped.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116155$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio116155 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
