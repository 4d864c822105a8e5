/*
 * Holds the activity and receives the ringtone service's result broadcasts, matching its set and
 * error actions. The activity registers it in onStart and unregisters it in onStop.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for results from the ringtone service.
 */
public class Audio116153$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio116153 activity;

	public Audio116153$SetRingtoneReceiver(Audio116153 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if ("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
