package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/** Brings the cache states of the playlist items in line with the player. */
final class CacheSyncTask3 extends AsyncTask {
	
	Audio116148 activity;
	/** @see android.os.AsyncTask#doInBackground(Params[]) */
	@Override
	protected final Object doInBackground(Object[] cacheItems) {
		boolean changed = false;

		if (this.activity.playlist != null && this.activity.cacheService != null) {
			// Both network flags are read once, so the whole pass uses the same values.
			final boolean connected = NetworkState.isConnected();
			final boolean autoCache = Preferences.isDownloadQueued();

			if (this.activity.audioService != null) {
				// The playlist needs to contain the item playing to be able to
				// determine its state.
				final boolean playlistContainsItemPlaying = this.activity.playlist
						.matches(this.activity.audioService.getPlaylist());
				// When the playlist is not the service's playlist, an empty item is used so that
				// no item counts as current.
				final AudioItem itemPlaying = playlistContainsItemPlaying ? this.activity.audioService
						.getCurrentItem() : AudioItem.empty();

						final int count = this.activity.playlist.size();

						for (int x = 0; x < count; x++) {
							// Cancellation is checked per item. Changes already made stay, but
							// onPostExecute skips the list refresh.
							if (isCancelled()) {
								break;
							}

							final AudioItem item = this.activity.playlist
									.getItem(x);

							if (item != null) {
								final String key = item.getUrl();
								final boolean isCurrent = item.isSameAs(itemPlaying);

								if (this.activity.cacheService.contains(key)) {
									final CacheItem cacheItem = this.activity.cacheService
											.getItem(key);

									// Stop caching unless connected and the item passes the cache check.
									if (cacheItem.isDownloaded()
											&& !(connected && this.activity.isCached(key))) {
										this.activity.cacheService.setDownloaded(key, false);
										changed = true;
									}

									final CacheState state = cacheItem
											.getState();

									// Queued items are only started when auto caching is on and
									// the item is cacheable and not local. Starting them does not
									// mark the result as changed.
									if (autoCache && state == CacheState.QUEUED) {
										final boolean canCache = item.isCacheable()
												&& !item.getSource().isLocal();

												if (canCache) {
													// This is needed to make sure that we start downloading
													// queued items.
													this.activity.cacheService.download(
															item.getUrl(), false, false);
												}
									} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
											&& !(playlistContainsItemPlaying && isCurrent
													&& (this.activity.audioService.isPlaying() || this.activity.audioService.isPaused()))) {
										// A PLAYING or STREAMING state on an item other than the
										// one playing is reset to STOPPED.
										this.activity.cacheService.setStatus(key,
												CacheState.STOPPED);
										changed = true;
									}
								}

								// The current item gets STREAMING, PLAYING or PAUSED, even if the
								// cache service does not contain its key. When it is neither
								// playing nor paused, no live state is written here.
								if (playlistContainsItemPlaying && isCurrent) {
									if (this.activity.audioService.isPlaying()) {
										if (this.activity.audioService.isStreaming()) {
											this.activity.cacheService.setStatus(key,
													CacheState.STREAMING);
											changed = true;
										} else {
											this.activity.cacheService.setStatus(key,
													CacheState.PLAYING);
											changed = true;
										}
									} else if (this.activity.audioService.isPaused()) {
										this.activity.cacheService.setStatus(key,
												CacheState.PAUSED);
										changed = true;
									}
								}
							}
						}
			} else {
				// Without the audio service only stop items that may no longer
				// be cached.
				final int count = this.activity.playlist.size();

				// This branch only corrects caching flags. States are left untouched, because
				// nothing can be known about playback.
				for (int x = 0; x < count; x++) {
					if (isCancelled()) {
						break;
					}

					final AudioItem item = this.activity.playlist
							.getItem(x);

					if (item != null) {
						final String key = item.getUrl();

						if (this.activity.cacheService.contains(key)) {
							final CacheItem cacheItem = this.activity.cacheService
									.getItem(key);

							// Stop caching unless connected and the item passes the cache check.
							if (cacheItem.isDownloaded()
									&& !(connected && this.activity.isCached(key))) {
								this.activity.cacheService.setDownloaded(key, false);
								changed = true;
							}
						}
					}
				}
			}
		}

		return new Boolean(changed);
	}

	/** @see android.os.AsyncTask#onCancelled() */
	@Override
	protected final void onCancelled() {
	}

	/** @see android.os.AsyncTask#onPostExecute(Result) */
	@Override
	protected final void onPostExecute(Object changedResult) {
		final Boolean changed = (Boolean) changedResult;

		if (!isCancelled() && changed) {
			// Only update the list if something has changed.
			final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
