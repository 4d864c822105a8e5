/*
 * Keeps the activity's playlist and the audio cache service in step on a background thread, then
 * redraws the list when an entry changed. For each playlist item, doInBackground drops downloaded
 * flags that isValidUrl or the keep-cached preference no longer support. It can start downloads
 * for queued items and mirrors the audio service's playback state into the cache. The Boolean it
 * returns decides whether onPostExecute notifies the adapter, and a cancelled task never does.
 */
package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class AudioCacheSyncTaskV2 extends AsyncTask {
	/**
	 * Set this before execute; doInBackground reads it with no null check.
	 */
	Audio116177 activity;

	protected final void onCancelled() {
	}

	/**
	 * A false result or a cancelled task skips the redraw. True calls notifyDataSetChanged on the
	 * adapter, if there is one.
	 */
	protected final void onPostExecute(Object object) {
		Boolean bool = (Boolean) object;
		if (!this.isCancelled() && bool.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter) this.activity
					.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	protected final Object doInBackground(Object[] params) {
		Boolean bool;
		// A missing playlist or a missing cache service means no work, so false is returned.
		if ((this.activity.playlist == null)
				|| (this.activity.audioCacheService == null))
			bool = new Boolean(false);
		else {
			bool = new Boolean(false);
			// Preferences are sampled once, so every item in one run sees the same settings.
			boolean allowed = Preferences.isKeepCached();
			boolean autoDownload = Preferences.isDownloadQueued();

			if (this.activity.audioService != null) {

				// isCurrentList is true only when this playlist matches the service's. Otherwise
				// current is the empty item used for the isSameAs checks.
				boolean isCurrentList = this.activity.playlist
						.matches(this.activity.audioService.getPlaylist());
				AudioItem current;
				if (isCurrentList)
					current = this.activity.audioService.getCurrentItem();
				else
					current = AudioItem.empty();

				int size = this.activity.playlist.size();
				// isCancelled is tested before each item, so a cancel ends the loop early and
				// whatever changed so far is reported.
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = this.activity.playlist.getItem(i);
					if (item == null)
						continue;

					String url = item.getUrl();
					boolean isNowPlaying = item.isSameAs(current);
					if (this.activity.audioCacheService.contains(url)) {

						CacheItem cached = this.activity.audioCacheService
								.getItem(url);

						// clear the downloaded flag unless caching is allowed
						// and the activity confirms the item
						if (cached.isDownloaded()) {
							// If keep-cached is off, every downloaded entry is cleared. If it is
							// on, only entries whose url isValidUrl rejects are cleared.
							if (!allowed || !this.activity.isValidUrl(url)) {
								this.activity.audioCacheService.setDownloaded(
										url, false);
								bool = true;
							}
						}

						CacheState cacheState = cached.getState();

						// Auto download only starts for queued, streamable items that are not
						// local.
						if (autoDownload && cacheState == CacheState.QUEUED) {
							if (item.isCacheable()) {
								if (!item.getSource().isLocal())
									this.activity.audioCacheService
											.download(item.getUrl(), false,
													false);
							}
						} else if (cacheState == CacheState.PLAYING
								|| cacheState == CacheState.STREAMING) {
							// PLAYING or STREAMING is replaced by STOPPED unless this item is the
							// service's current track in this list and the service is playing or
							// paused.
							if (!isCurrentList || !isNowPlaying
									|| !(this.activity.audioService.isPlaying()
									|| this.activity.audioService.isPaused())) {
								// not currently playing
								this.activity.audioCacheService.setStatus(url,
										CacheState.STOPPED);
								bool = true;
							}
						}

					}

					// if current list, update track in list
					if (isCurrentList && isNowPlaying) {
						// Playing takes precedence over paused; an item in neither state gets no live
						// status here.
						if (this.activity.audioService.isPlaying()) {
							// The status is written even when the url has no cache entry yet.
							// Streaming is preferred over plain PLAYING.
							if (this.activity.audioService.isStreaming()) {
								this.activity.audioCacheService
										.setStatus(url, CacheState.STREAMING);
								bool = true;
							} else {
								this.activity.audioCacheService
										.setStatus(url, CacheState.PLAYING);
								bool = true;
							}
						} else if (this.activity.audioService.isPaused()) {
							this.activity.audioCacheService.setStatus(
									url, CacheState.PAUSED);
							bool = true;
						}
					}

				}

			} else {
				// With no audio service bound, only the downloaded flags are checked; no downloads
				// start and no states change.
				int size = this.activity.playlist.size();
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = this.activity.playlist.getItem(i);
					if (item == null)
						continue;

					String url = item.getUrl();
					if (this.activity.audioCacheService.contains(url)) {
						CacheItem cached = this.activity.audioCacheService
								.getItem(url);
						// clear the downloaded flag unless caching is allowed
						// and the activity confirms the item
						if (cached.isDownloaded()) {
							if (!allowed || !this.activity.isValidUrl(url)) {
								this.activity.audioCacheService.setDownloaded(
										url, false);
								bool = true;
							}
						}
					}
				}
			}
		}

		// True if any setDownloaded or setStatus call was made. A download started for a queued
		// item does not count.
		return bool;
	}
}
