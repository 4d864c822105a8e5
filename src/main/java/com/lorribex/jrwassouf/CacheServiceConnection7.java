/*
 * Connection callback that hands the bound cache service to the player, marks it bound and queues
 * loading of the cache data file; disconnection clears both fields.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    CacheServiceConnection7(Audio116139 player) {
        this.player = player;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder holding an AudioCacheService, otherwise the casts
        // throw.
        player.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        player.cacheServiceBound = true;
        // Runs after the field is set, so the player already holds the service the load is queued
        // on.
        player.audioCacheService.queueLoad("Audio116139_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        player.cacheServiceBound = false;
        player.audioCacheService = null;
    }

    final Audio116139 player;
}
