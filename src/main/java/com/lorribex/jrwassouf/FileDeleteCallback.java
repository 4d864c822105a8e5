package com.lorribex.jrwassouf;

/**
 * Updates the cache entry once its file is deleted: the entry stays, no longer downloaded and
 * READY, and DELETED is broadcast. A file that could not be deleted is broadcast as an error.
 */
final class FileDeleteCallback {

	private final AudioCacheService service;
	private final String key;
	private final String path;

	FileDeleteCallback(AudioCacheService service, String key, String path) {
		this.service = service;
		this.key = key;
		this.path = path;
	}

	void onDeleted(boolean deleted) {
		if (deleted) {
			service.setDownloaded(key, false);
			service.setStatus(key, CacheState.READY);
			service.broadcastDeleted(key, path);
		} else {
			service.broadcastFileError(path);
		}
	}
}
