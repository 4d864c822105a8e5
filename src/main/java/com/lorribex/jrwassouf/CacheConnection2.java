/*
 * Tracks the cache service connection for the Audio116146 activity: connecting stores the service,
 * sets active and queues its own cache file, while disconnecting clears active.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection2
    implements ServiceConnection
{

    CacheConnection2(Audio116146 audio116146)
    {
        activity = audio116146;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The cast throws ClassCastException unless the binder is a ServiceBinder holding an
        // AudioCacheService.
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.active = true;
        activity.cacheService.queueLoad("Audio116146_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        activity.active = false;
    }

    private final Audio116146 activity;
}
