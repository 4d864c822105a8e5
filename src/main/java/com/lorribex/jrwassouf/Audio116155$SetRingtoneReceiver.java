/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts. It tells the two actions
 * apart, but takes no action for either, and ignores any other action.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116155$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio116155 activity;

	public Audio116155$SetRingtoneReceiver(Audio116155 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
