/*
 * Receives SetRingtoneService's success and error broadcasts for Audio116141; onReceive reads the
 * action, but neither outcome changes the activity or shows anything.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio116141$SetRingtoneReceiver extends BroadcastReceiver {
   final Audio116141 activity;

   public Audio116141$SetRingtoneReceiver(Audio116141 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Neither outcome needs any feedback here
      if (!"com.lorribex.jrwassouf.SetRingtoneService.RINGTONE_SET".equals(action)) {
         "com.lorribex.jrwassouf.SetRingtoneService.ERROR".equals(action);
      }
   }
}
