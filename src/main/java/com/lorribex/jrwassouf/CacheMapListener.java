package com.lorribex.jrwassouf;

/** Relays the state changes of the service's cache as its STATUS_CHANGE broadcast. */
final class CacheMapListener implements CacheListener {

	private final AudioCacheService service;

	CacheMapListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheState status) {
		service.broadcastStatusChange(uri, status);
	}
}
