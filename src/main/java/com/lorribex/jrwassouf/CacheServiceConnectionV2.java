/*
 * On connect, stores the cache service on the activity, sets isBound and queues loading of this
 * activity's cache file. A disconnect clears isBound but keeps the service reference.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV2 implements ServiceConnection {

    final Audio116178 activity;

    CacheServiceConnectionV2(Audio116178 player) {
        this.activity = player;
    }

    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder)service;
        this.activity.audioCacheService = (AudioCacheService)binder.getService();
        this.activity.isBound = true;
        this.activity.audioCacheService.queueLoad("Audio116178_cache.dat");
    }

    public void onServiceDisconnected(ComponentName className) {
        this.activity.isBound = false;
    }
}
