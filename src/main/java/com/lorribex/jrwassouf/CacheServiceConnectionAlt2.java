/*
 * Wires a bound AudioCacheService into Audio116141. On connect it stores the service, sets
 * cacheBound and queues a load of that activity's own cache file, which is kept apart from
 * Audio116140's file.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Bound connection to {@link AudioCacheService}. Once connected it loads
 * the persisted cache data from {@code "Audio116141_cache.dat"}.
 */
final class CacheServiceConnectionAlt2 implements ServiceConnection {

    final Audio116141 activity;

    CacheServiceConnectionAlt2(final Audio116141 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName cls, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheBound = true;
        activity.cacheService.queueLoad("Audio116141_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName cls) {
        // Only the flag is cleared here, so cacheService still holds the last service reference
        // after a disconnect and callers must check cacheBound.
        activity.cacheBound = false;
    }
}
