/*
 * Binds the activity to the cache service. On connect it stores the service, marks it bound and
 * queues loading of the activity's own cache file; on disconnect only the bound flag is cleared.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12 implements ServiceConnection {

    final Audio116177 activity;

    CacheServiceConnection12(Audio116177 player) {
        this.activity = player;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        this.activity.audioCacheService = (AudioCacheService)binder.getService();
        this.activity.isBound = true;
        this.activity.audioCacheService.queueLoad("Audio116177_cache.dat");
    }

    public void onServiceDisconnected(ComponentName className) {
        this.activity.isBound = false;
    }
}
