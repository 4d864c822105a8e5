package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * AudioCacheService connection provider.
 *
 * Android Java implementation for audio.
 */
final class CacheServiceConnection10 implements ServiceConnection{
	final Audio116151 activity;

	CacheServiceConnection10(Audio116151 activity) {
		this.activity = activity;
	}

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      // We've been bound to the service now we can access methods on it.
      activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
      // Each activity loads its own cache file name as soon as the service binds.
      activity.audioCacheService.queueLoad("Audio116151_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    	// audioCacheService keeps its reference.
    }

}
