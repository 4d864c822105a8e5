/*
 * Links the activity to the cache service. On connect it stores the service, marks the activity
 * ready and queues loading of the named cache file.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection
{
    final Audio116129 activity;

    CacheServiceConnection3(Audio116129 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // The cast throws ClassCastException if the binder is not a ServiceBinder holding an
        // AudioCacheService.
        activity.cacheService = (AudioCacheService)((ServiceBinder) service).getService();
        activity.ready = true;
        activity.cacheService.queueLoad("Audio116129_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        // On disconnect, ready drops.
        activity.ready = false;
    }
}
