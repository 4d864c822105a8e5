/*
 * Stores the bound AudioCacheService on Audio116126, sets cacheServiceBound and queues a load of
 * that activity's cache file. On disconnect it clears the flag and nothing else.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

	CacheServiceConnection(Audio116126 activity) {
		audio = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.cacheService = ((AudioCacheService) ((ServiceBinder) service)
				.getService());
		audio.cacheServiceBound = true;
		// Each activity names its own cache file, so Audio116126 and Audio116128 load separate
		// cache data.
		audio.cacheService.queueLoad("Audio116126_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.cacheServiceBound = false;
	}

	final Audio116126 audio;
}
