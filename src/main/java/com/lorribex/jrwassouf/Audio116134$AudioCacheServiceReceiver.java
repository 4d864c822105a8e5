/*
 * A broadcast receiver that holds an activity reference and ignores every intent it receives.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116134$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio116134 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
