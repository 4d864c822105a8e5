/*
 * Receives the ringtone service's success and error broadcasts. Both branches are empty, so
 * neither broadcast changes the activity or shows anything to the user.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116134$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio116134 activity;
	public Audio116134$SetRingtoneReceiver(final Audio116134 activity) {
		super();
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
