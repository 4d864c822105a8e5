/*
 * Reconciles the cache entries for the activity's playlist with the user's preferences and the
 * playback service, then refreshes the list if anything changed. doInBackground runs on a
 * background thread and walks each playlist item. For each item it clears downloaded flags that
 * the keep-cached rule no longer covers, restarts queued downloads, and rewrites PLAYING,
 * STREAMING, PAUSED or STOPPED states from the service's current track. onPostExecute runs on the
 * UI thread and calls notifyDataSetChanged on the list adapter only when that walk reported a
 * change. The activity field is the only shared state and must be assigned before execute(), since
 * both methods read it without a null check.
 */
package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio116132CacheSyncTask
        extends AsyncTask {

    Audio116132CacheSyncTask() {
        super();
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        boolean updated;
        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // false and onPostExecute skips the refresh.
        if (activity.playlist == null || activity.audioCacheService == null) {
            updated = false;
        } else {
            // Both preferences are read once per run, so a preference changed during the scan only
            // takes effect on the next run.
            boolean cacheKeepCached = Preferences.isKeepCached();
            boolean cacheKeepQueued = Preferences.isDownloadQueued();
            updated = false;
            if (activity.audioService != null) {
                // True when the activity's playlist matches the one the service holds; the
                // per-track state updates below depend on it.
                boolean androidAutoSessionForPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                // When the playlists differ, the item is compared with AudioItem.empty() instead
                // of the service's track. The current-track block further down is skipped in that
                // case anyway, because it also requires the match.
                AudioItem ai = androidAutoSessionForPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int k = activity.playlist.size();
                int i = 0;
                // This loop stops at the end of the playlist or as soon as the task is cancelled,
                // so cancel(true) ends the scan between items.
                do {
                    if (i >= k)
                        break;
                    if (isCancelled())
                        break;
                    AudioItem audioitem = activity.playlist.getItem(i);
                    if (audioitem != null) {
                        String path = audioitem.getUrl();
                        boolean isCurrent = audioitem.isSameAs(ai);
                        // The downloaded-flag and state bookkeeping only applies to URLs that the
                        // cache service already contains.
                        if (activity.audioCacheService.contains(path)) {
                            CacheItem cacheitem = activity.audioCacheService.getItem(path);
                            // Clears the cached flag on every cached entry, except one whose file
                            // is in the cache while keepCached is on.
                            if (cacheitem.isDownloaded() && !(cacheKeepCached && activity.isTrackCached(path))) {
                                // Example: with keepCached on and isTrackCached true, the entry is
                                // left alone; with keepCached off, every downloaded entry reaching
                                // this line is reset and counted as an update.
                                activity.audioCacheService.setDownloaded(path, false);
                                updated = true;
                            }
                            CacheState state = cacheitem.getState();
                            if (cacheKeepQueued && state == CacheState.QUEUED) {
                                // A queued entry is re-downloaded only when keepQueued is on, the
                                // item is cacheable and its source is not local; other queued
                                // entries keep their state.
                                if (audioitem.isCacheable() && !audioitem.getSource().isLocal()) {
                                    String url = audioitem.getUrl();
                                    activity.audioCacheService.download(url, false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Entries still marked as playing that are no longer the current track get stopped
                                if (!androidAutoSessionForPlaylist || !isCurrent || !(activity.audioService.isPlaying() || activity.audioService.isPaused())) {
                                    // Example: if the current track is left in PLAYING after the
                                    // service has stopped, it is also set to STOPPED, because the
                                    // last clause is then true.
                                    activity.audioCacheService.setStatus(path, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }
                        // For the current track the state follows the service: STREAMING or
                        // PLAYING while playing, PAUSED when paused, and none written otherwise.
                        if (androidAutoSessionForPlaylist && isCurrent)
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(path, CacheState.STREAMING);
                                    updated = true;
                                } else {
                                    activity.audioCacheService.setStatus(path, CacheState.PLAYING);
                                    updated = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(path, CacheState.PAUSED);
                                updated = true;
                            }
                    }
                    i++;
                } while (true);
            } else {
                // With no playback service, only the downloaded flags are reconciled; no playback
                // state is read or changed.
                int l = activity.playlist.size();
                for (int j = 0; j < l && !isCancelled(); j++) {
                    AudioItem audioitem1 = activity.playlist.getItem(j);
                    if (audioitem1 != null) {
                        String s = audioitem1.getUrl();
                        if (activity.audioCacheService.contains(s) && activity.audioCacheService.getItem(s).isDownloaded() && !(cacheKeepCached && activity.isTrackCached(s))) {
                            activity.audioCacheService.setDownloaded(s, false);
                            updated = true;
                        }
                    }
                }

            }
        }
        // The result is true if any flag or status was written during the scan.
        return new Boolean(updated);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean boolean1 = (Boolean) obj;
        // The refresh is skipped when the task was cancelled or when no entry changed.
        if (!isCancelled() && boolean1.booleanValue()) {
            // The cast assumes the list adapter is a BaseAdapter; a missing adapter is skipped.
            BaseAdapter baseadapter = (BaseAdapter) activity.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Audio116132 activity;
}
