/*
 * Declares a broadcast receiver type whose only field refers to the Audio116126 list activity.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116126$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Audio116126 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
  }

}
