/*
 * Binds the cache service for the Audio116142 screen. On connect it stores the service taken from
 * the binder, sets the bound flag, and queues a load of the cache file "Audio116142_cache.dat". On
 * disconnect it only clears the flag.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio116142CacheServiceConnection implements ServiceConnection
{
    final Audio116142 audio;
    
    Audio116142CacheServiceConnection(final Audio116142 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        this.audio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.audio.cacheServiceBound = true;
        // The load is queued only after both the field and the flag are set.
        this.audio.audioCacheService.queueLoad("Audio116142_cache.dat");
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        // On disconnect the bound flag drops. The audioCacheService
        // field itself is not reset here.
        this.audio.cacheServiceBound = false;
    }
}
