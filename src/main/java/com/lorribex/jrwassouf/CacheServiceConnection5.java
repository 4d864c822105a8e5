package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
	CacheServiceConnection5(Audio116135 activity) {
		this.activity = activity;
	}

	/**
	 * The bound flag is raised before the cache load is queued. The cache file name is specific
	 * to this activity.
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheBound = true;
        this.activity.cacheService.queueLoad("Audio116135_cache.dat");
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.activity.cacheBound = false;
	}
	
	final Audio116135 activity;
}
