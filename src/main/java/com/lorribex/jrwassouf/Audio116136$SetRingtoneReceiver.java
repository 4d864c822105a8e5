/*
 * Listens for the ringtone service's set and error broadcasts for the audio list activity; both
 * actions are compared, but neither changes anything on screen.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116136$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio116136 activity;

		public Audio116136$SetRingtoneReceiver(final Audio116136 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
				String action = intent.getAction();
				if (! "com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action)) {
					"com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action);
				}
		}
	}
