/*
 * Background pass that reconciles the cache service's record for each playlist item with Wi-Fi
 * state, file presence and the audio service's live playback state. doInBackground returns whether
 * any record was changed, and onPostExecute then refreshes the list adapter on the UI thread
 * unless the task was cancelled. The player field must be assigned before execute, since the
 * constructor leaves it null.
 */
package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask {
    CacheRefreshTask4() {
    }

    protected final Object doInBackground(Object params[]) {
        boolean changed;
        // With no playlist or no cache service, nothing is touched and false is returned.
        if(player.playlist != null && player.audioCacheService != null) {
            boolean onWifi = NetworkState.isWifiConnected();
            boolean mobileAllowed = Preferences.isDownloadQueued();
            if(player.audioService != null) {
                // When the service holds a different playlist, currentItem is AudioItem.empty()
                // and the live-state block below is skipped because samePlaylist is false.
                boolean samePlaylist = player.playlist.matches(player.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
                int count = player.playlist.size();
                changed = false;
                // Cancellation ends the loop early, and the partial result is not applied because
                // AsyncTask calls onCancelled instead of onPostExecute.
                for(int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if(item != null) {
                        String id = item.getUrl();
                        boolean isCurrent = item.isSameAs(currentItem);
                        // Only items that already have a cache record get the downloaded and
                        // status checks.
                        if(player.audioCacheService.contains(id)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(id);
                            // The downloaded flag is cleared off Wi-Fi or when the cached file is
                            // gone.
                            if(cacheItem.isDownloaded() && (!onWifi || !player.isCached(id))) {
                                player.audioCacheService.setDownloaded(id, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED record starts a download only when the preference is set
                            // and the item is cacheable and not local; starting it does not count
                            // as a change.
                            if(mobileAllowed && state == CacheState.QUEUED) {
                                if(item.isCacheable() && !item.getSource().isLocal()) {
                                    player.audioCacheService.download(item.getUrl(), false, false);
                                }
                            } else if((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent || !(player.audioService.isPlaying() || player.audioService.isPaused()))) {
                                player.audioCacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item then gets STREAMING, PLAYING or PAUSED from the live
                        // service state. A stopped service sets no live state here.
                        if(samePlaylist && isCurrent) {
                            // changed is set even when the status already matches, so while the
                            // current item plays or is paused every pass reports a change and
                            // refreshes the list.
                            if(player.audioService.isPlaying()) {
                                if(player.audioService.isStreaming()) {
                                    player.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    player.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(player.audioService.isPaused()) {
                                player.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without the audio service only the downloaded flag is reconciled; statuses are
                // left as they are.
                int count = player.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = player.playlist.getItem(i);
                    if(item != null) {
                        String id = item.getUrl();
                        if(player.audioCacheService.contains(id) && player.audioCacheService.getItem(id).isDownloaded() && (!onWifi || !player.isCached(id))) {
                            player.audioCacheService.setDownloaded(id, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        // A cancelled task or a pass with no changes leaves the list as it is.
        if(!isCancelled() && changed.booleanValue()) {
            // The cast assumes the list adapter is a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Set by the caller before execute; every method dereferences it.
     */
    Audio116138 player;
}
