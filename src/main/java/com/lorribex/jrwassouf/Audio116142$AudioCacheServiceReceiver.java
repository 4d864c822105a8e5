/*
 * Broadcast receiver holding an activity field, whose onReceive takes no action on any intent.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116142$AudioCacheServiceReceiver extends BroadcastReceiver
{

	Audio116142	activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
