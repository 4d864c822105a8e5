package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioCacheService connection provider.
 *
 * Android Java implementation for audio.
 */
final class CacheServiceConnectionSecond implements ServiceConnection{
	final Audio116153 activity;

	CacheServiceConnectionSecond(Audio116153 activity) {
		this.activity = activity;
	}

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // We've been bound to the service now we can access methods on it.
      activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
      activity.cacheServiceBound = true;
      // Each activity loads its own cache file name as soon as the service binds.
      activity.cacheService.queueLoad("Audio116153_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    	// cacheService keeps its reference.
    	activity.cacheServiceBound = false;
    }

}
