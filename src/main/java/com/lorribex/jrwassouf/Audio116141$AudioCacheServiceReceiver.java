package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Audio116141 registers only its other three receivers, not this one.
 */
public class Audio116141$AudioCacheServiceReceiver extends BroadcastReceiver {
   Audio116141 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      // Cache service broadcasts need no handling here
   }
}
