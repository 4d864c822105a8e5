/*
 * Runs off the UI thread to walk the activity's playlist and bring each item's cache entry in line
 * with network state and with what the audio service is playing. It then redraws the list on the
 * UI thread if any entry changed. The activity field must be assigned before execute, because the
 * constructor leaves it null and every step reads through it. Cancellation is checked between
 * items, so a cancelled run may leave later items untouched.
 */
package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's items in line with the player; yields whether anything changed.
final class CacheRefreshTask2 extends AsyncTask {
    CacheRefreshTask2() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        // Without a playlist or a cache service nothing is read or written, and the result is
        // false; both inner branches give the same value.
        if (activity.playlist == null || activity.cacheService == null) {
            if (activity.playlist != null) {
                changed = false;
            } else {
                changed = false;
            }
        } else {
            boolean connected = NetworkState.isConnected();
            boolean wifi = NetworkState.isWifiConnected();
            if (activity.audioService != null) {
                // When the playlists differ, the stop test below is true for any PLAYING or
                // STREAMING entry, whatever isCurrent is.
                boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist) {
                    currentItem = activity.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int count = activity.playlist.size();
                changed = false;
                for (int k = 0; k < count && !isCancelled(); k++) {
                    AudioItem item = activity.playlist.getItem(k);
                    if (item != null) {
                        String key = item.getUrl();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (activity.cacheService.contains(key)) {
                            CacheItem cacheItem = activity.cacheService.getItem(key);
                            // The downloaded flag is cleared when offline or when the item's file
                            // is not in the cache.
                            if (cacheItem.isDownloaded() && (!connected || !activity.isCachedFileAvailable(key))) {
                                activity.cacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // On Wi-Fi, a queued, cacheable and remote item starts
                            // downloading. This does not count as a change.
                            if (wifi && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    activity.cacheService.download(item.getUrl(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent || !(activity.audioService.isPlaying() || activity.audioService.isPaused()))) {
                                activity.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This step runs for the current item even without a cache entry. It sets
                        // changed on every run while the service is playing or paused, so each
                        // pass during playback asks for a redraw; otherwise no status is written
                        // here.
                        if (samePlaylist && isCurrent) {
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
                }
            } else {
                // With no audio service bound, only the downloaded flag is reconciled: play states
                // are left as they are and no downloads are started.
                int count = activity.playlist.size();
                changed = false;
                for (int l = 0; l < count && !isCancelled(); l++) {
                    AudioItem item = activity.playlist.getItem(l);
                    if (item != null) {
                        String key = item.getUrl();
                        if (activity.cacheService.contains(key) && activity.cacheService.getItem(key).isDownloaded() && (!connected || !activity.isCachedFileAvailable(key))) {
                            activity.cacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }

        // The value is boxed because this raw-typed AsyncTask passes an Object to onPostExecute.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // Unboxing holds because doInBackground always returns a non-null Boolean; the redraw is
        // skipped after cancellation.
        if (!isCancelled() && result) {
            BaseAdapter listadapter = (BaseAdapter) activity.getListAdapter();
            if (listadapter != null) {
                listadapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Assigned by the creator after construction and read on both the worker thread and the UI
     * thread.
     */
    Audio116135 activity;
}
