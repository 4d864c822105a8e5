/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks it
 * connected and queues loading of the cache file named for that activity. On disconnect it only
 * clears the flag and keeps the service reference.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
	CacheServiceConnectionAlt(Audio116136 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		this.activity.serviceConnected = true;
        this.activity.audioCacheService.queueLoad("Audio116136_cache.dat");
	}

	/* (non-Javadoc)
	 * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.activity.serviceConnected = false;
	}
	
	final Audio116136 activity;
}
