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
        // The binder must come from the same process or the cast throws ClassCastException. The
        // cache file name is specific to Audio116146.
        activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        activity.active = true;
        activity.cacheService.queueLoad("Audio116146_cache.dat");
        boolean debug = Audio116146.DEBUG_CACHE;
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // active is cleared before the cache service is removed.
        activity.active = false;
        activity.removeCacheService();
        boolean debug = Audio116146.DEBUG_CACHE;
    }

    private final Audio116146 activity;
}
