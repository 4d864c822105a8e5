package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * activity must be assigned before execute(); doInBackground dereferences it without a check.
 */
final class CacheSyncTask4 extends AsyncTask
{
	Audio116153 activity;

	CacheSyncTask4() {

	}

	@Override
	final protected void onCancelled() {

	}

	// Brings the cached entries' states in line with the playlist and the player.
	@Override
	final protected Object doInBackground(Object[] aobj) {
		boolean flag;

		if (activity.playlist != null
				&& activity.cacheService != null) {

			boolean flag1 = NetworkState.isConnected();
			boolean flag2 = Preferences.isDownloadQueued();

			// Without a playback service, only the disabling pass below runs and no state is
			// changed.
			if (activity.audioService != null) {

				// When the playlists differ, flag6 never matters, because both state checks below
				// also require flag3.
				boolean flag3 = activity.playlist.matches(activity.audioService.getPlaylist());
				AudioItem audioitem1 = flag3 ?
					activity.audioService.getCurrentItem()
					: AudioItem.empty();

				int j = activity.playlist.size();
				flag = false;

				// Stops early if cancelled; changes already made are kept.
				for (int k = 0; k < j && !isCancelled(); k++) {

					AudioItem audioitem2 = activity.playlist.getItem(k);
					// Null entries in the playlist are skipped.
					if (audioitem2 == null)
						continue;

					String s1 = audioitem2.getUrl();

					boolean flag6 = audioitem2.isSameAs(audioitem1);
					if (activity.cacheService.contains(s1)) {

						CacheItem cacheitem = activity.cacheService.getItem(s1);
						// An enabled entry is disabled unless the device is online and the item is
						// in the cache.
						if (cacheitem.isDownloaded()
								&& !(flag1 && activity.isCached(s1))) {
							activity.cacheService.setDownloaded(s1, false);
							flag = true;
						}
						CacheState cachestate = cacheitem.getState();
						// A queued entry is scheduled only when downloads are allowed and it is
						// not local.
						if (flag2
								&& cachestate == CacheState.QUEUED) {
							if (audioitem2.isCacheable()) {
								if (!audioitem2.getSource().isLocal()) {
									activity.cacheService.download(audioitem2.getUrl(), false, false);
								}
							}

						} else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING)
								&& (!flag3 || !flag6 || !(activity.audioService.isPlaying() || activity.audioService.isPaused()))) {
							// Playing or streaming entries that are not the service's current item
							// are stopped. This runs before the live state is applied below.
							activity.cacheService.setStatus(s1, CacheState.STOPPED);
							flag = true;
						}
					}
					// The current item gets the service's live state: STREAMING or PLAYING while
					// playing, PAUSED while paused.
					if (flag3
							&& flag6) {
						if (activity.audioService.isPlaying()) {
							if (activity.audioService.isStreaming()) {
								activity.cacheService.setStatus(s1, CacheState.STREAMING);
								flag = true;
							} else {
								activity.cacheService.setStatus(s1, CacheState.PLAYING);
								flag = true;
							}
						} else if (activity.audioService.isPaused()) {
							activity.cacheService.setStatus(s1, CacheState.PAUSED);
							flag = true;
						}
					}
				}

			} else {

				int j = activity.playlist.size();
				flag = false;

				for (int k = 0; k < j && !isCancelled(); k++) {
					AudioItem audioitem = activity.playlist.getItem(k);
					if (audioitem == null)
						continue;

					String s = audioitem.getUrl();
					if (activity.cacheService.contains(s)
							&& activity.cacheService.getItem(s).isDownloaded()
							&& !(flag1 && activity.isCached(s))) {
						activity.cacheService.setDownloaded(s, false);
						flag = true;
					}
				}
			}

		} else {

			if (activity.playlist != null) {
				AudioCacheService audiocacheservice = activity.cacheService;
			}
			flag = false;

		}
		return new Boolean(flag);
	}

	@Override
	final protected void onPostExecute(Object obj) {
		boolean flag = ((Boolean) obj).booleanValue();

		// The list is redrawn only when something changed and the task was not cancelled.
		if (!isCancelled()
				&& flag) {
			BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();

			if (baseadapter != null) {
				baseadapter.notifyDataSetChanged();
			}
		}
	}
}
