/*
 * Connects the activity to the cache service: on connect it takes the service from the binder,
 * sets cacheReady and queues a load of the activity's cache file; on disconnect it only clears
 * cacheReady.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection {
	private final Audio116150 activity;
	CacheServiceConnection9(Audio116150 activity) {
		this.activity = activity;
	}

	/** @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder) */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		// The cast expects a ServiceBinder whose service is an AudioCacheService; any other binder
		// or service type throws ClassCastException.
		this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.activity.cacheReady = true;
		this.activity.cacheService
		.queueLoad("Audio116150_cache.dat");
	}

	/** @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName) */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		this.activity.cacheReady = false;
	}
}
