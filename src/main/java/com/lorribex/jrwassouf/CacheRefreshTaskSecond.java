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
		if (player.playlist == null || player.audioCacheService == null) {
			return Boolean.FALSE;
		}

		boolean listChanged = false;
		boolean interneton = NetworkState.isConnected();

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
				String key = item.getUrl();
				boolean samePlaying = item.isSameAs(playingItem);
				if (player.audioCacheService.contains(key)) {
					CacheItem itemCache = player.audioCacheService.getItem(key);
					// Check if item is already cached.
					if (itemCache.isDownloaded()) {
						// Without internet every cached entry is marked uncached and
						// isCached is not called.
						if (!interneton || !player.isCached(key)) {
							// item is no longer in local cache.
							player.audioCacheService.setDownloaded(key, false);
							listChanged = true;
						}
					}
					// check for queued load when network on
					CacheState state = itemCache.getState();
					// A queued load starts only with a network connection, for a downloadable item
					// that is not local.
					if (interneton && state == CacheState.QUEUED) {
						if (item.isCacheable()) {
							if (!item.getSource().isLocal()) {
								player.audioCacheService.download(item.getUrl(), false, false);
							}
						}
					}
					else if (state == CacheState.PLAYING ||
							state == CacheState.STREAMING) {
							// Entries still marked playing or streaming that are not the service's
							// current item, or are while the player is stopped, are reset.
							if (!matchPlaylists || !samePlaying
									|| !(player.audioService.isPlaying() || player.audioService.isPaused())) {
								// force a stop as current playlist has
								// moved on.
								player.audioCacheService.setStatus(key, CacheState.STOPPED);
								listChanged = true;
							}
					}
				}
				// Runs even when the cache has no entry for the key; while playing or paused this
				// reports a change on every run.
				if (matchPlaylists && samePlaying) {
					if (player.audioService.isPlaying()) {
						if (player.audioService.isStreaming()) {
							player.audioCacheService.setStatus(key, CacheState.STREAMING);
							listChanged = true;
						}
						else {
							player.audioCacheService.setStatus(key, CacheState.PLAYING);
							listChanged = true;
						}
					}
					else if (player.audioService.isPaused()) {
						player.audioCacheService.setStatus(key, CacheState.PAUSED);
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
				String key = item.getUrl();
				if (player.audioCacheService.contains(key)) {
				    CacheItem itemCache = player.audioCacheService.getItem(key);
					if (itemCache.isDownloaded()) {
						if (!interneton || !player.isCached(key)) {
							// item is no longer in local cache.
							player.audioCacheService.setDownloaded(key, false);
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
