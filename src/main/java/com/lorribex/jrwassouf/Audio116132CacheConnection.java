/*
 * Binds the activity to the cache service: on connect it stores the service from the binder, marks
 * the binding live and loads the screen's cache file; on disconnect it only clears the flag,
 * leaving the service reference set.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the cache service and loads this screen's cache file on connect.
 */
final class Audio116132CacheConnection
        implements ServiceConnection {

    Audio116132CacheConnection(Audio116132 audio116132) {
        activity = audio116132;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
        // ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        activity.cacheBound = true;
        activity.audioCacheService.loadCache("Audio116132_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.cacheBound = false;
    }

    private final Audio116132 activity;
}
