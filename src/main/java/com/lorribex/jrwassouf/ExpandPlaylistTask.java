/*
 * Scans Audio116126's playlist in the background and brings each item's cache entry, its
 * downloaded flag and CacheState, in line with the network, the download preference and what the
 * audio service is playing. onPostExecute refreshes the list adapter only when something changed
 * and the task was not cancelled.
 */
package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class ExpandPlaylistTask extends AsyncTask {

	// Brings each item's cache state in line with the player; the result tells
	// whether anything changed.
	protected final Object doInBackground(Object[] params) {
		boolean flag = false;
		if (audio.playlist != null && audio.cacheService != null) {
			boolean mobileConnected = NetworkState.isMobile();
			boolean connectionWarningEnabled = Preferences
					.isDownloadQueued();

			// With a bound service the full state sync runs; without one, only the downloaded
			// flags are checked.
			if (audio.audioService != null) {
				boolean playingThisPlaylist = audio.playlist
						.matches(audio.audioService.getPlaylist());
				// currentItem comes from the service only when it is playing this playlist;
				// otherwise each item is compared with AudioItem.empty().
				AudioItem currentItem = playingThisPlaylist ? audio.audioService
						.getCurrentItem() : AudioItem.empty();
				int i = audio.playlist.size();
				int j = 0;
				do {
					// isCancelled is checked before each item, so a cancel ends the scan early,
					// and changes already made are kept.
					if (j >= i || isCancelled())
						break;
					AudioItem audioItem = audio.playlist.getItem(j);
					if (audioItem != null) {
						String cacheName = audioItem.getUrl();
						boolean isCurrentItem = audioItem
								.isSameAs(currentItem);
						if (audio.cacheService.contains(cacheName)) {
							CacheItem cacheItem = audio.cacheService
									.getItem(cacheName);
							// A downloaded entry is reset unless the device is on mobile data and
							// isTrackCached holds. For example, off mobile data every downloaded
							// entry is marked not downloaded.
							if (cacheItem.isDownloaded()
									&& !(mobileConnected
									&& audio.isTrackCached(cacheName))) {
								audio.cacheService
										.setDownloaded(cacheName, false);
								flag = true;
							}
							CacheState cacheStatus = cacheItem
									.getState();
							// With the preference on, a QUEUED item that is cacheable and not a
							// live stream is sent to download. Otherwise a PLAYING or STREAMING
							// entry becomes STOPPED unless it is this playlist's current item and
							// the service is playing or paused.
							if (connectionWarningEnabled
									&& cacheStatus == CacheState.QUEUED) {
								if (audioItem.isCacheable()
										&& !audioItem
												.getSource().isLiveStream())
									audio.cacheService
											.download(audioItem
													.getUrl(),
													false,
													false);
							} else if ((cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING)
									&& (!playingThisPlaylist || !isCurrentItem
											|| !(audio.audioService.isPlaying() || audio.audioService.isPaused()))) {
								audio.cacheService
										.setStatus(cacheName,
												CacheState.STOPPED);
								flag = true;
							}
						}
						// The current item's state is then set from the service: STREAMING or
						// PLAYING while playing, PAUSED while paused. This happens even when its
						// URL is not in the cache, and it always counts as a change.
						if (playingThisPlaylist && isCurrentItem)
							if (audio.audioService
									.isPlaying()) {
								if (audio.audioService
										.isStreaming()) {
									audio.cacheService
											.setStatus(cacheName,
													CacheState.STREAMING);
									flag = true;
								} else {
									audio.cacheService
											.setStatus(cacheName,
													CacheState.PLAYING);
									flag = true;
								}
							} else if (audio.audioService
									.isPaused()) {
								audio.cacheService
										.setStatus(cacheName,
												CacheState.PAUSED);
								flag = true;
							}
					}
					j++;
				} while (true);
			} else {
				int k = audio.playlist.size();
				int l = 0;
				do {
					if (l >= k || isCancelled())
						break;
					AudioItem audioItem = audio.playlist.getItem(l);
					if (audioItem != null) {
						String cacheName = audioItem.getUrl();
						if (audio.cacheService.contains(cacheName)
								&& audio.cacheService
										.getItem(cacheName).isDownloaded()
								&& !(mobileConnected
								&& audio.isTrackCached(cacheName))) {
							audio.cacheService
									.setDownloaded(cacheName, false);
							flag = true;
						}
					}
					l++;
				} while (true);
			}
		}
		return new Boolean(flag);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		Boolean flag = (Boolean) result;
		// A cancelled task never refreshes the list, even if it already changed cache entries.
		if ((!(isCancelled())) && (flag)) {
			BaseAdapter adapter = (BaseAdapter) audio
					.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	Audio116126 audio;
}
