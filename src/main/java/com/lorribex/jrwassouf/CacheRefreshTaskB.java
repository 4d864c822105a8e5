/*
 * Brings the cache entries for an Audio116137 playlist into line with Wi-Fi and player state in
 * the background, then redraws that activity's list. doInBackground clears downloaded flags that
 * no longer hold, starts queued downloads on Wi-Fi and sets entries to STOPPED, PLAYING, STREAMING
 * or PAUSED, returning a Boolean that tells whether it wrote anything. onPostExecute uses that
 * Boolean to decide on notifyDataSetChanged. activity must be assigned before execute because no
 * constructor sets it.
 */
package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTaskB extends AsyncTask<Object, Object, Object> {
    /**
     * Shared by the background pass and the main-thread callback; a null value throws at the first
     * playlist read.
     */
    Audio116137 activity;

    /**
     * Nothing to clean up: a cancelled task never reaches onPostExecute, so the list is not
     * redrawn.
     */
    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        // Becomes true on every cache-service write; with a null playlist or cache service it
        // stays false.
        boolean needsUpdate = false;
        if (activity.playlist != null
                && activity.audioCacheService != null) {
            // Sampled once, so all items in one pass see the same network state.
            boolean onWifi = NetworkState.isWifiConnected();
            if (activity.audioService != null) {
                // A playlist that differs from the service's gets AudioItem.empty() as
                // currentItem, and with forCurrentPlaylist false every playing or streaming entry
                // is stopped.
                boolean forCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem = forCurrentPlaylist ?
                    activity.audioService.getCurrentItem() : AudioItem.empty();
                int arraySize = activity.playlist.size();
                // Stops between items once cancelled, keeping writes already made; the size is
                // read once before looping.
                for (int i = 0; i < arraySize && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUrl();
                        boolean isCurrent = item.isSameAs(currentItem);
                        // An item missing from the cache skips these checks yet may still get a
                        // live state below if current.
                        if (activity.audioCacheService.contains(key)) {
                            CacheItem cacheObject = activity.audioCacheService.getItem(key);
                            // A complete download is marked not downloaded unless the device is on
                            // Wi-Fi and the file is in the cache.
                            if (cacheObject.isDownloaded() && !(onWifi && activity.isTrackCached(key))) {
                                // Example: on Wi-Fi with the file no longer cached, isTrackCached
                                // is false, so the entry is flagged not downloaded.
                                activity.audioCacheService.setDownloaded(key, false);
                                needsUpdate = true;
                            }
                            // Taken from the entry fetched above; a QUEUED entry off Wi-Fi matches
                            // neither branch and stays queued.
                            CacheState cacheState = cacheObject.getState();
                            // On Wi-Fi, queued items that are streamable and not local are
                            // passed to download(key, false, false).
                            if (onWifi && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    activity.audioCacheService.download(item.getUrl(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) &&
                                    (!forCurrentPlaylist || !isCurrent || !(activity.audioService.isPlaying() || activity.audioService.isPaused()))) {
                                // Example: the current item while the player is stopped has both
                                // playing and paused false, so it is set to STOPPED here and gets
                                // no live state below.
                                activity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                needsUpdate = true;
                            }
                        }
                        // This runs after the stop check, so the current item's state comes from
                        // the service. When the service is neither playing nor paused, no live
                        // state is written.
                        if (forCurrentPlaylist && isCurrent) {
                            if (activity.audioService.isPlaying()) {
                                // Checked only while playing, so a playing stream is STREAMING and
                                // any other playback PLAYING.
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    needsUpdate = true;
                                } else {
                                    activity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    needsUpdate = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                needsUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // With no player service only downloaded flags are corrected; states stay as they
                // are.
                int arraySize = activity.playlist.size();
                for (int i = 0; i < arraySize && !isCancelled(); i++) {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUrl();
                        if (activity.audioCacheService.contains(key)) {
                            CacheItem cacheObject = activity.audioCacheService.getItem(key);
                            if (cacheObject.isDownloaded() && !(onWifi && activity.isTrackCached(key))) {
                                activity.audioCacheService.setDownloaded(key, false);
                                needsUpdate = true;
                            }
                        }
                    }
                }
            }
        }
        // Boxed into the Object result that onPostExecute casts back to Boolean.
        return new Boolean(needsUpdate);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updateNeeded = (Boolean) result;
        // Notifies only when something was written, sparing a redraw on an unchanged pass.
        if (!isCancelled() && updateNeeded) {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
