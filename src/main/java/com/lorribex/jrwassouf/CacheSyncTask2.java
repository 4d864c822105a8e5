/*
 * Background pass that reconciles each playlist item with its cache service entry and returns true
 * if any entry changed. Downloaded flags are dropped when keep-cached is off or isCached reports
 * false, queued downloads are started, and play states are aligned with the playback service; on
 * the UI thread a true result refreshes the list.
 */
package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheSyncTask2 extends AsyncTask {

    CacheSyncTask2() {
    }

    protected final Object doInBackground(Object params[]) {
        boolean dirty;
        // With no playlist or cache service the pass returns false at once.
        if(activity.playlist != null && activity.audioCacheService != null) {
            boolean doCache = Preferences.isKeepCached();
            boolean cacheIsQueued = Preferences.isDownloadQueued();
            if(activity.audioService != null) {
                // The service's current item counts only if the service holds this same playlist;
                // otherwise an empty item stands in so no row matches it.
                boolean inserviceplaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem serviceCurrentItem = inserviceplaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int n = activity.playlist.size();
                dirty = false;
                // Cancellation is checked between items, so a cancelled pass returns the dirty
                // value reached so far.
                for(int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if(item == null)
                        continue;
                    String url = item.getUrl();
                    boolean inCurrentTrack = item.isSameAs(serviceCurrentItem);
                    if(activity.audioCacheService.contains(url)) {
                        CacheItem cacheItem = activity.audioCacheService.getItem(url);
                        // A cached entry is un-cached unless caching is kept on and the file is in
                        // the cache.
                        if(cacheItem.isDownloaded() && (!doCache || !activity.isCached(url)))
                        {
                            activity.audioCacheService.setDownloaded(url, false);
                            dirty = true;
                        }
                        CacheState cacheItemState = cacheItem.getState();
                        // A queued entry is downloaded only when queueing is on and the item is
                        // cacheable and not local.
                        if(cacheIsQueued && cacheItemState == CacheState.QUEUED) {
                            if(item.isCacheable() && !item.getSource().isLocal()) {
                                activity.audioCacheService.download(item.getUrl(), false, false);
                            }
                        } else
                        if((cacheItemState == CacheState.PLAYING || cacheItemState == CacheState.STREAMING) && (!inserviceplaylist || !inCurrentTrack || !(activity.audioService.isPlaying() || activity.audioService.isPaused()))) {
                            activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                            dirty = true;
                        }
                    }
                    // The current track's state then follows the service: STREAMING or PLAYING
                    // while playing, PAUSED while paused, otherwise unchanged.
                    if(inserviceplaylist && inCurrentTrack)
                        if(activity.audioService.isPlaying()) {
                            if(activity.audioService.isStreaming()) {
                                activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                dirty = true;
                            } else {
                                activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                dirty = true;
                            }
                        } else
                        if(activity.audioService.isPaused()) {
                            activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                            dirty = true;
                        }
                }
            } else {
                // Without a playback service only downloaded flags are reconciled.
                int n = activity.playlist.size();
                dirty = false;
                for(int i = 0; i < n && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if(item == null)
                        continue;
                    String url = item.getUrl();
                    if(activity.audioCacheService.contains(url) && activity.audioCacheService.getItem(url).isDownloaded() && (!doCache || !activity.isCached(url))) {
                        activity.audioCacheService.setDownloaded(url, false);
                        dirty = true;
                    }
                }
            }
        } else {
            dirty = false;
        }
        return new Boolean(dirty);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object o) {
        Boolean dirty = (Boolean)o;
        // Cancelled or unchanged passes skip the refresh; the adapter is cast to BaseAdapter.
        if(!isCancelled() && dirty.booleanValue()) {
            ListAdapter adapter = activity.getListAdapter();
            if(adapter != null)
                ((BaseAdapter)adapter).notifyDataSetChanged();
        }
    }

    /**
     * Must be assigned before execute, because doInBackground dereferences it immediately.
     */
    Audio116145 activity;
}
