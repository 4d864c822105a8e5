/*
 * Reconciles each playlist entry's cache record with network and player state off the UI thread,
 * then redraws the list if anything changed. doInBackground walks audio.playlist against
 * audio.cacheService. It clears stale downloaded marks, starts queued downloads on Wi-Fi, stops
 * PLAYING or STREAMING marks that no longer apply, and writes the live mark for the current item.
 * With no audio service, only the downloaded marks are checked. The audio field has to be assigned
 * before execute, because doInBackground reads it without a null check. onPostExecute then
 * notifies the list adapter on the UI thread.
 */
package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class InfoLoadTask extends AsyncTask
{
    /**
     * Not set by a constructor; whoever starts the task assigns it.
     */
    Audio116141 audio;
    
    @Override
    protected final Object doInBackground(final Object... array) {
        boolean changed;
        // Without a playlist or a cache service, the task changes nothing and returns false.
        if (this.audio.playlist != null && this.audio.cacheService != null) {
            // Network state is read once per pass, so every item is judged against the same
            // snapshot.
            final boolean connected = NetworkState.isConnected();
            final boolean wifiConnected = NetworkState.isWifiConnected();
            if (this.audio.audioService != null) {
                // When the service holds another playlist, isCurrent is computed against
                // AudioItem.empty(), so no item counts as current.
                final boolean samePlaylist = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
                final AudioItem currentItem = samePlaylist ? this.audio.audioService.getCurrentItem() : AudioItem.empty();
                final int size = this.audio.playlist.size();
                changed = false;
                // isCancelled is checked before each item, so a cancel stops the walk between
                // items and keeps the changes already made.
                for (int i = 0; i < size && !this.isCancelled(); ++i) {
                    final AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUrl();
                        final boolean isCurrent = item.isSameAs(currentItem);
                        // Items with no cache record skip straight to the live-mark step below.
                        if (this.audio.cacheService.contains(url)) {
                            final CacheItem cacheItem = this.audio.cacheService.getItem(url);
                            // a downloaded entry stays so only while online and cached
                            if (cacheItem.isDownloaded() && !(connected && this.audio.isCached(url))) {
                                this.audio.cacheService.setDownloaded(url, false);
                                changed = true;
                            }
                            final CacheState state = cacheItem.getState();
                            // On Wi-Fi, a QUEUED item that is cacheable and not from a local
                            // source is handed to download. Off Wi-Fi, a QUEUED item matches
                            // neither branch and is left queued.
                            if (wifiConnected && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLocal()) {
                                    this.audio.cacheService.download(item.getUrl(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent || !(this.audio.audioService.isPlaying() || this.audio.audioService.isPaused()))) {
                                // A PLAYING or STREAMING mark becomes STOPPED unless this is the
                                // current item of the same playlist and the service is playing or
                                // paused. For example, after the service moves to the next track,
                                // the previous track's PLAYING mark is stopped here.
                                this.audio.cacheService.setStatus(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item is marked from live service state. A service neither
                        // playing nor paused writes no live mark here.
                        if (samePlaylist && isCurrent) {
                            // setStatus runs even when the url had no cache record, and changed is
                            // set on every pass while the current item plays or pauses, so the
                            // adapter is notified each run.
                            if (this.audio.audioService.isPlaying()) {
                                if (this.audio.audioService.isStreaming()) {
                                    this.audio.cacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                }
                                else {
                                    this.audio.cacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (this.audio.audioService.isPaused()) {
                                this.audio.cacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no audio service, only downloaded marks are revisited; PLAYING, STREAMING
                // and PAUSED marks are left as they are.
                final int size = this.audio.playlist.size();
                changed = false;
                for (int i = 0; i < size && !this.isCancelled(); ++i) {
                    final AudioItem item = this.audio.playlist.getItem(i);
                    if (item != null) {
                        final String url = item.getUrl();
                        if (this.audio.cacheService.contains(url) && this.audio.cacheService.getItem(url).isDownloaded() && !(connected && this.audio.isCached(url))) {
                            this.audio.cacheService.setDownloaded(url, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        else {
            changed = false;
        }
        return new Boolean(changed);
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(final Object o) {
        final Boolean b = (Boolean)o;
        // b is never null, because every path of doInBackground returns a Boolean.
        if (!this.isCancelled() && b) {
            // getListAdapter is cast to BaseAdapter, and a missing adapter is skipped.
            final BaseAdapter listAdapter = (BaseAdapter)this.audio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
