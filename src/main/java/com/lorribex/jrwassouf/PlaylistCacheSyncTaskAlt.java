/*
 * Reconciles each playlist item's cache entry in Audio116140 with network and playback state on a
 * worker thread, then notifies the list adapter on the UI thread when anything changed. Without an
 * audio service it only clears downloaded flags that no longer hold. With a service it also
 * requests downloads for queued items, resets PLAYING or STREAMING entries that no longer match
 * playback to STOPPED, and writes the live status of the service's current item. The activity's
 * playlist and cacheService are read and written from the worker thread.
 */
package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the cache state of every playlist item with the current
 * network, service and playback state in a background thread, and
 * notifies the list adapter if any cache entry changed.
 */
final class PlaylistCacheSyncTaskAlt extends AsyncTask<Object, Integer, Boolean> {

    /**
     * Has to be set before execute(); neither doInBackground nor onPostExecute checks it for null.
     */
    Audio116140 activity;

    @Override
    protected final void onCancelled() { }

    @Override
    protected final Boolean doInBackground(Object... params) {
        boolean result = false;

        // A missing playlist or cache service ends the task at once with false, so onPostExecute
        // does no refresh.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            return new Boolean(result);
        }

        // Sampled once per run, so all items in this pass see the same wifi and network state.
        boolean wifi = NetworkState.isWifiConnected();
        boolean network = NetworkState.isConnected();

        // No audio service means no playback status to apply, so only stale downloaded flags are
        // cleared.
        if (this.activity.audioService == null) {
            int count = this.activity.playlist.size();
            // The cancel check runs before every item, so cancelling stops between items; whatever
            // was already changed stays changed.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem current = this.activity.playlist.getItem(i);
                if (current == null) {
                    continue;
                }
                String hash = current.getUrl();

                if (this.activity.cacheService.contains(hash)) {
                    CacheItem cached = this.activity.cacheService.getItem(hash);

                    // A downloaded flag is kept only on wifi for a file in the cache; any other case
                    // clears it.
                    if (cached.isDownloaded() && !(wifi && this.activity.isCached(hash))) {
                        this.activity.cacheService.setDownloaded(hash, false);
                        result = true;
                    }
                }
            }
        } else {
            // When the service holds a different playlist, AudioItem.empty() is used as session,
            // so the current-item checks below compare against that item.
            boolean isMyPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            AudioItem session = isMyPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.activity.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem current = this.activity.playlist.getItem(i);
                if (current == null) {
                    continue;
                }
                String hash = current.getUrl();
                boolean same = current.isSameAs(session);

                if (this.activity.cacheService.contains(hash)) {
                    CacheItem cached = this.activity.cacheService.getItem(hash);

                    if (cached.isDownloaded() && !(wifi && this.activity.isCached(hash))) {
                        this.activity.cacheService.setDownloaded(hash, false);
                        result = true;
                    }

                    CacheState status = cached.getState();
                    // Queued items are requested only with a network and only when cacheable and not
                    // local.
                    if (network && status == CacheState.QUEUED) {
                        if (current.isCacheable() && !current.getSource().isLocal()) {
                            // The request does not set result, so a queued item that starts
                            // downloading does not by itself trigger a list refresh.
                            this.activity.cacheService.download(current.getUrl(), false, false);
                        }
                    } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) &&
                            (!isMyPlaylist || !same ||
                            !(this.activity.audioService.isPlaying() || this.activity.audioService.isPaused()))) {
                        // Example: with the service paused on this playlist's second item, a first
                        // item still marked STREAMING has same false and becomes STOPPED.
                        this.activity.cacheService.setStatus(hash, CacheState.STOPPED);
                        result = true;
                    }
                }

                // This comes after the reset to STOPPED, so the current item always ends with the
                // service's live status; when the service is neither playing nor paused, nothing
                // is written.
                if (isMyPlaylist && same) {
                    if (this.activity.audioService.isPlaying()) {
                        // isStreaming chooses between STREAMING and PLAYING. result is set even if
                        // the status did not change, so each run while playing or paused refreshes
                        // the list.
                        if (this.activity.audioService.isStreaming()) {
                            this.activity.cacheService.setStatus(hash, CacheState.STREAMING);
                            result = true;
                        } else {
                            this.activity.cacheService.setStatus(hash, CacheState.PLAYING);
                            result = true;
                        }
                    } else if (this.activity.audioService.isPaused()) {
                        this.activity.cacheService.setStatus(hash, CacheState.PAUSED);
                        result = true;
                    }
                }
            }
        }

        return new Boolean(result);
    }

    @Override
    protected final void onPostExecute(Boolean o) {
        // Never null here, since every path of doInBackground returns a Boolean, so the unboxing
        // in the if test below is safe from NullPointerException.
        Boolean refresh = o;
        if (isCancelled()) {
            return;
        }

        if (refresh) {
            // The cast requires the list adapter to extend BaseAdapter; when no adapter is set,
            // the refresh is skipped.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
