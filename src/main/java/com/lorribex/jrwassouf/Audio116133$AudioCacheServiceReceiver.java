/*
 * Declares a broadcast receiver that holds a reference to the audio list activity; its onReceive
 * ignores every intent.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116133$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio116133 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
