/*
 * Stores the bound AudioCacheService on Audio116128 and marks the activity ready, then queues a
 * load of its cache file. On disconnect it clears ready.
 */
package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {

	CacheServiceConnection2(Audio116128 activity) {
		this.audio = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		audio.cacheService = ((AudioCacheService) ((ServiceBinder) service)
				.getService());
		// ready becomes true before the load is queued, so it does not mean that the cache data
		// has been read.
		audio.ready = true;
		audio.cacheService.queueLoad("Audio116128_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.ready = false;
	}

	final Audio116128 audio;
}
