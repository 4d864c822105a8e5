package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Refreshes cache-derived UI from a worker thread.
 *
 * Android Java implementation for audio.
 */
final class CacheRefreshTaskSecond extends AsyncTask {
	/**
	 * Must be assigned before execute; doInBackground dereferences it with no null check.
	 */
	Audio116151 player;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object doInBackground(Object[] args) {
		// Without a playlist or cache service there is nothing to compare, so FALSE leaves the
		// displayed list untouched.
		if (player.playlist == null || player.cacheService == null) {
			if (player.playlist != null) {
				AudioCacheService ignored = player.cacheService;
			}
			return Boolean.FALSE;
		}

		boolean listChanged = false;
		boolean interneton = NetworkState.isInternetOn();
		boolean cellularon = NetworkState.isCellularOn();

		if (player.audioService != null) {
			// Compare with the service's playlist when the service is bound
			Playlist servicePlaylist = player.audioService.getPlaylist();
			boolean matchPlaylists = player.playlist.matches(servicePlaylist);

			// For a different playlist the empty item makes samePlaying false for every entry, so
			// no entry counts as playing.
			AudioItem playingItem = (matchPlaylists) ? player.audioService.getCurrentItem() : AudioItem.empty();
			int numItems = player.playlist.size();
			for (int i = 0; i < numItems && !isCancelled(); i++) {
				AudioItem item = player.playlist.getItem(i);
				if (item == null) {
					continue;
				}
				String key = item.getKey();
				boolean samePlaying = item.isSameItem(playingItem);
				if (player.cacheService.contains(key)) {
					CacheItem itemCache = player.cacheService.get(key);
					// Check if item is already cached.
					if (itemCache.isCached()) {
						// Without internet every cached entry is marked uncached and
						// audioCacheCheck is not called.
						if (!interneton || !player.audioCacheCheck(key)) {
							// item is no longer in local cache.
							player.cacheService.setCached(key, false);
							listChanged = true;
						}
					}
					// check for queued load when network on
					CacheState state = itemCache.getCacheState();
					// A queued load starts only on cellular, for a downloadable item whose stream
					// is not loaded yet.
					if (cellularon && state == CacheState.QUEUED) {
						if (item.isDownloadable()) {
							if (!item.getStream().isLoaded()) {
								player.cacheService.load(item.getKey(), false, false);
							}
						}
					}
					else if (state == CacheState.PLAYING ||
							state == CacheState.STREAMING) {
							// Entries still marked playing or streaming that are not the service's
							// current item are reset.
							if (!matchPlaylists || !samePlaying) {
								// force a stop as current playlist has
								// moved on.
								player.cacheService.setState(key, CacheState.STOPPED);
								listChanged = true;
							}
					}
				}
				// Runs even when the cache has no entry for the key; while playing or paused this
				// reports a change on every run.
				if (matchPlaylists && samePlaying) {
					if (player.audioService.isPlaying()) {
						if (player.audioService.isStreaming()) {
							player.cacheService.setState(key, CacheState.STREAMING);
							listChanged = true;
						}
						else {
							player.cacheService.setState(key, CacheState.PLAYING);
							listChanged = true;
						}
					}
					else if (player.audioService.isPaused()) {
						player.cacheService.setState(key, CacheState.PAUSED);
						listChanged = true;
					}
				}
			}
		}
		else {
			// With no audio service bound only cached flags are rechecked; play states stay as
			// they are.
			int numItems = player.playlist.size();
			for (int i = 0; i < numItems && !isCancelled(); i++) {
				AudioItem item = player.playlist.getItem(i);
				if (item == null) {
					continue;
				}
				String key = item.getKey();
				if (player.cacheService.contains(key)) {
				    CacheItem itemCache = player.cacheService.get(key);
					if (itemCache.isCached()) {
						if (!interneton || !player.audioCacheCheck(key)) {
							// item is no longer in local cache.
							player.cacheService.setCached(key, false);
							listChanged = true;
						}
					}
				}
			}
		}

		return new Boolean(listChanged);
	}

	/**
	 * Refresh displayed list if it was modified.
	 */
	@Override
	protected void onPostExecute(Object obj) {
		Boolean result = (Boolean)obj;
		// Changes applied before cancellation stay in the cache service, but the adapter is not
		// notified.
		if (!isCancelled() && result.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCancelled() {
	}
}
