/*
 * Tracks the cache service connection: connecting stores the service, sets cacheServiceBound and
 * queues a load of the activity's cache file, while disconnecting only clears cacheServiceBound.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {

    CacheConnection(Audio116145 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.queueLoad("Audio116145_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
    }

    private final Audio116145 activity;
}
