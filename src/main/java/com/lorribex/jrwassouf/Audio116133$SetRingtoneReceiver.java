/*
 * Receives the set-ringtone service's success and error broadcasts for the activity, which
 * registers it in onStart and unregisters it in onStop; both action branches are empty, so neither
 * broadcast changes anything.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116133$SetRingtoneReceiver extends BroadcastReceiver {

		final Audio116133 activity;

		public Audio116133$SetRingtoneReceiver(Audio116133 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			final String action = intent.getAction();
			if ("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
