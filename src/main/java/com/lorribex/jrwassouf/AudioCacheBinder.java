package com.lorribex.jrwassouf;

/** The cache service's binder. */
final class AudioCacheBinder extends ServiceBinder {

	AudioCacheBinder(AudioCacheService service) {
		super(service);
	}
}
