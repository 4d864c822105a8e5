package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// receiver for set ringtone results from set ringtone service
public class Audio116128$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio116128 activity;

	public Audio116128$SetRingtoneReceiver(Audio116128 activity) {
		this.activity = activity;
	}

	/**
	 * Both results arrive but nothing is done with them. Registration in onStart is still paired
	 * with unregistration in onStop.
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action)) {
        	// ringtone was set
        }
        else if ("com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action)) {
        	// setting the ringtone failed
        }
	}
}
