/*
 * Handles the cache-service binding. On connect it stores the service, sets cacheBound and loads
 * the cache from Audio116133_cache.dat. On disconnect only cacheBound is cleared, and
 * audioCacheService keeps its old reference.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio116133CacheServiceConnection
        implements ServiceConnection {

    Audio116133CacheServiceConnection(Audio116133 audio116133) {
        activity = audio116133;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        activity.cacheBound = true;
        // loadCache is called after the field is assigned, so the activity already holds the
        // service while the cache file is loading.
        activity.audioCacheService.loadCache("Audio116133_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        activity.cacheBound = false;
    }

    private final Audio116133 activity;
}
