/*
 * Wires a bound AudioCacheService into Audio116140. On connect it stores the service, marks it
 * bound and queues a load of that activity's cache file. On disconnect it clears both, so other
 * code reading cacheService must allow for null.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Bound connection to {@link AudioCacheService}. Once connected it loads
 * the persisted cache data from {@code "Audio116140_cache.dat"}.
 */
final class CacheServiceConnection8 implements ServiceConnection {

    final Audio116140 activity;

    CacheServiceConnection8(final Audio116140 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose getService returns an AudioCacheService, or
        // these casts throw ClassCastException.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.cacheService.queueLoad("Audio116140_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        activity.serviceBound = false;
        activity.cacheService = null;
    }
}
