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
		// ready is set before the cache load is queued.
		activity.ready = true;
		activity.cacheService.queueLoad("Audio116155_cache.dat");
		Audio116155.getPlayMode();
	}

	@Override
	public void onServiceDisconnected(ComponentName componentname) {
		// cacheService is not reset here; only ready and the cache state are cleared.
		activity.ready = false;
		Audio116155.clearCacheState(activity);
		Audio116155.getPlayMode();
	}
}
