/*
 * Broadcast receiver that Audio116126 registers in onStart for the ringtone-set and ringtone-error
 * actions of SetRingtoneService, and unregisters in onStop; it keeps the activity passed to its
 * constructor.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116126$SetRingtoneReceiver extends BroadcastReceiver
{
  final Audio116126 activity;
  
  public Audio116126$SetRingtoneReceiver(Audio116126 activity)
  {
    super();
    this.activity = activity;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action;

    action = intent.getAction();

    if (!"com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action))
    {
      "com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action);
    }
  }
}
