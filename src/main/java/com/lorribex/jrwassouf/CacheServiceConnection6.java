/*
 * Binds an Audio116137 to the audio cache service: on connect it stores the service from the
 * binder, sets cacheServiceBound and queues loading the activity's own cache file; on disconnect
 * only the flag is cleared.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6
        implements ServiceConnection {
    final Audio116137
            activity;

    CacheServiceConnection6(
            Audio116137 audioActivity) {
        activity = audioActivity;
    }

    public final void onServiceConnected(ComponentName arg0,
            IBinder service) {
        // The binder must be a ServiceBinder whose getService returns an AudioCacheService,
        // otherwise the casts throw ClassCastException.
        activity.audioCacheService =
            (AudioCacheService) ((ServiceBinder) service)
                .getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService
                .queueLoad("Audio116137_cache.dat");
    }

    /**
     * On an unexpected loss the flag is cleared. audioCacheService keeps its reference.
     */
    public final void onServiceDisconnected(ComponentName className) {
        activity.cacheServiceBound = false;
    }
}
