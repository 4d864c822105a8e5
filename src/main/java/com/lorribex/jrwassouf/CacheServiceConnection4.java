package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the cache service and starts loading the saved cache.
 */
final class CacheServiceConnection4 
implements ServiceConnection
{
	final Audio116134 activity;
	
	CacheServiceConnection4(Audio116134 owner)
	{
		activity = owner;
	}
	
	@Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheServiceConnected = true;
    	// The load is only queued here, so cache entries may not be ready when this returns.
    	activity.audioCacheService.queueLoad("Audio116134_cache.dat");
    }

	@Override
    public final void onServiceDisconnected(ComponentName className) 
    {
    	// This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        activity.cacheServiceConnected = false;
    }
}
