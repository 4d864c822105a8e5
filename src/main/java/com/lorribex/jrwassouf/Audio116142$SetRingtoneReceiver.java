/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts; it reads and compares each
 * intent's action but changes no activity state.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116142$SetRingtoneReceiver extends BroadcastReceiver
{

	/**
	 * Set once by the constructor from the activity that registers this receiver in onStart.
	 */
	final Audio116142	activity;

	public Audio116142$SetRingtoneReceiver(Audio116142 audio)
	{
		activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action);
		}
	}
}
