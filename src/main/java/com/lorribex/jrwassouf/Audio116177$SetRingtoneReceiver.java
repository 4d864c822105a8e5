/*
 * Receives SetRingtoneService's outcome broadcasts for an Audio116177 activity and keeps the
 * activity passed in at construction; no broadcast, whether RINGTONE_SET, ERROR or any other
 * action, changes the activity or any state.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
 * unregistered in onStop.
 */
public class Audio116177$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Assigned once by the constructor; onReceive never reads it.
	 */
	final Audio116177 audio;

	public Audio116177$SetRingtoneReceiver(Audio116177 activity) {
		super();
		audio = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action);
		}
	}
}
