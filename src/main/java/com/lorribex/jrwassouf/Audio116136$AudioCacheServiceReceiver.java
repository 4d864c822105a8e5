/*
 * Receiver tied to the audio list activity for cache service broadcasts; it takes each one and
 * leaves it unhandled.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116136$AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio116136 activity;

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Cache broadcasts need no handling here.
		}
	}
