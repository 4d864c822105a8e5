package com.lorribex.jrwassouf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements 
		ServiceConnection
{

	final Audio116155 activity;

	CacheServiceConnection11(Audio116155 audio116155) {
		activity = audio116155;
	}

	@Override
	public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		// The bound flag is set before the cache load is queued.
		activity.cacheServiceBound = true;
		activity.cacheService.queueLoad("Audio116155_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName componentname) {
		// cacheService is not reset here; only the bound flag is cleared.
		activity.cacheServiceBound = false;
	}
}
