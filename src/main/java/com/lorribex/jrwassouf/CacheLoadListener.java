package com.lorribex.jrwassouf;

/** Relays the state changes of a cache just loaded as the service's STATUS_CHANGE broadcast. */
final class CacheLoadListener implements CacheListener {

	private final AudioCacheService$AudioCacheLoaderReceiver receiver;

	CacheLoadListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String uri, CacheState status) {
		receiver.service.broadcastStatusChange(uri, status);
	}
}
