/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts. The activity registers it in
 * onStart and unregisters it in onStop. Neither action changes any field or view.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116138$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio116138 activity;
	
	public Audio116138$SetRingtoneReceiver(Audio116138 activity) {
		this.activity = activity;
	}
	
	// Results broadcast from the SetRingtone service are not shown.
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action);
		}
	}
}
