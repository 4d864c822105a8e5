/*
 * Binds an Audio116138 to the audio cache service: on connect the service taken from the binder is
 * stored, cacheServiceBound set and that activity's cache file queued for loading; a disconnect
 * clears only the flag.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionC
        implements ServiceConnection {
    final Audio116138
            activity;

    CacheServiceConnectionC(
            Audio116138 audioActivity) {
        activity = audioActivity;
    }

    public final void onServiceConnected(ComponentName arg0,
            IBinder service) {
        // Both casts require a ServiceBinder returning an AudioCacheService; anything else throws
        // ClassCastException.
        activity.audioCacheService =
            (AudioCacheService) ((ServiceBinder) service)
                .getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService
                .queueLoad("Audio116138_cache.dat");
    }

    /**
     * On an unexpected loss the flag is cleared. audioCacheService keeps its reference.
     */
    public final void onServiceDisconnected(ComponentName className) {
        activity.cacheServiceBound = false;
    }
}
