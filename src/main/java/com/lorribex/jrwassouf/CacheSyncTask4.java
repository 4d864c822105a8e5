/*
 * Runs off the UI thread to reconcile cache entries with the playlist and, when bound, the
 * playback service. It clears stale downloaded flags, schedules queued downloads, and sets
 * playing, streaming, paused or stopped states from the player. The changed flag returns as a
 * Boolean to onPostExecute, which refreshes the list adapter.
 */
package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask4 extends AsyncTask
{
	/**
	 * Left null by the constructor; it must be assigned before execute, or doInBackground throws a
	 * NullPointerException.
	 */
	Audio116153 activity;

	CacheSyncTask4() {

	}

	@Override
	final protected void onCancelled() {

	}

	// Brings the cached entries' states in line with the playlist and the player.
	@Override
	final protected Object doInBackground(Object[] aobj) {
		boolean changed;

		// Without a playlist or cache service nothing is checked and false is returned, so the
		// list is not refreshed.
		if (activity.playlist != null
				&& activity.cacheService != null) {

			// Read once before the loop, so every item is judged against the same network and
			// preference values.
			boolean connected = NetworkState.isConnected();
			boolean downloadQueued = Preferences.isDownloadQueued();

			if (activity.audioService != null) {

				// When the playlists differ, isCurrent never matters, because both state checks below
				// also require samePlaylist.
				boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
				AudioItem currentItem = samePlaylist ?
					activity.audioService.getCurrentItem()
					: AudioItem.empty();

				int j = activity.playlist.size();
				changed = false;

				// isCancelled is checked before each item, so a cancel stops the walk early.
				for (int k = 0; k < j && !isCancelled(); k++) {

					AudioItem audioItem = activity.playlist.getItem(k);
					if (audioItem == null)
						continue;

					String key = audioItem.getUrl();

					boolean isCurrent = audioItem.isSameAs(currentItem);
					if (activity.cacheService.contains(key)) {

						CacheItem cacheitem = activity.cacheService.getItem(key);
						// An enabled entry is disabled unless the device is online and the item is
						// in the cache.
						if (cacheitem.isDownloaded()
								&& !(connected && activity.isCached(key))) {
							activity.cacheService.setDownloaded(key, false);
							changed = true;
						}
						CacheState cachestate = cacheitem.getState();
						// A queued entry is scheduled only when downloads are allowed and it is
						// not local.
						if (downloadQueued
								&& cachestate == CacheState.QUEUED) {
							// Scheduling a download does not set changed, so on its own it does
							// not refresh the list.
							if (audioItem.isCacheable()) {
								if (!audioItem.getSource().isLocal()) {
									activity.cacheService.download(audioItem.getUrl(), false, false);
								}
							}

						} else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
								&& (!samePlaylist || !isCurrent || !(activity.audioService.isPlaying() || activity.audioService.isPaused()))) {
							// A playing or streaming entry is stopped unless it is the current
							// item of the same playlist and the player is playing or paused.
							activity.cacheService.setStatus(key, CacheState.STOPPED);
							changed = true;
						}
					}
					// The current item's status follows the player: STREAMING or PLAYING while
					// playing, PAUSED while paused, untouched otherwise; this runs whether or not
					// contains(key) was true.
					if (samePlaylist
							&& isCurrent) {
						if (activity.audioService.isPlaying()) {
							if (activity.audioService.isStreaming()) {
								activity.cacheService.setStatus(key, CacheState.STREAMING);
								changed = true;
							} else {
								activity.cacheService.setStatus(key, CacheState.PLAYING);
								changed = true;
							}
						} else if (activity.audioService.isPaused()) {
							activity.cacheService.setStatus(key, CacheState.PAUSED);
							changed = true;
						}
					}
				}

			} else {

				// Without the playback service, only downloaded flags are checked; playback states
				// stay as they are.
				int j = activity.playlist.size();
				changed = false;

				for (int k = 0; k < j && !isCancelled(); k++) {
					AudioItem audioitem = activity.playlist.getItem(k);
					if (audioitem == null)
						continue;

					String s = audioitem.getUrl();
					if (activity.cacheService.contains(s)
							&& activity.cacheService.getItem(s).isDownloaded()
							&& !(connected && activity.isCached(s))) {
						activity.cacheService.setDownloaded(s, false);
						changed = true;
					}
				}
			}

		} else {

			changed = false;

		}
		return new Boolean(changed);
	}

	@Override
	final protected void onPostExecute(Object obj) {
		boolean changed = ((Boolean) obj).booleanValue();

		// The list is redrawn only when something changed; a null adapter is skipped.
		if (!isCancelled()
				&& changed) {
			BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();

			if (baseadapter != null) {
				baseadapter.notifyDataSetChanged();
			}
		}
	}
}
