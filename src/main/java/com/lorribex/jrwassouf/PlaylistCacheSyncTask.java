/*
 * Brings each playlist item's cache entry in line with network and playback state on a worker
 * thread, then notifies the list adapter on the UI thread if any entry changed. Without an audio
 * service it only drops downloaded flags that no longer hold. With a service it also requests
 * downloads for queued items, resets stale PLAYING or STREAMING entries to STOPPED, and writes the
 * live status of the service's current item. doInBackground reads and writes the activity's
 * playlist and cache service directly, so the activity's fields are shared with the UI thread
 * while the task runs.
 */
package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles the cache state of every playlist item with the current
 * network, service and playback state in a background thread, and
 * notifies the list adapter if any cache entry changed.
 */
final class PlaylistCacheSyncTask extends AsyncTask<Object, Integer, Boolean> {

    /**
     * Must be assigned before execute(), since doInBackground and onPostExecute dereference it
     * without a null check.
     */
    Audio116139 activity;

    @Override
    protected final void onCancelled() { }

    @Override
    protected final Boolean doInBackground(Object... args) {
        boolean changed = false;

        // Without a playlist or a cache service there is nothing to reconcile, so the task reports
        // no change and the adapter is left alone.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            return new Boolean(changed);
        }

        // Both network flags are read once, so every item in this pass is judged against the same
        // snapshot.
        boolean wifi = NetworkState.isWifiConnected();
        boolean network = NetworkState.isConnected();

        // With no audio service bound, no playback status can be known, so only the downloaded
        // flags are checked.
        if (this.activity.audioService == null) {
            int size = this.activity.playlist.size();
            // isCancelled is polled before each item, so a cancel stops the loop between items and
            // the partial result is still returned.
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem item = this.activity.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String id = item.getUrl();

                if (this.activity.audioCacheService.contains(id)) {
                    CacheItem ci = this.activity.audioCacheService.getItem(id);

                    // A downloaded flag survives only on wifi for a file in the cache; every other case
                    // clears it.
                    if (ci.isDownloaded() && !(wifi && this.activity.isCached(id))) {
                        this.activity.audioCacheService.setDownloaded(id, false);
                        changed = true;
                    }
                }
            }
        } else {
            // isMyPlaylist says whether the service holds this activity's playlist. If not,
            // AudioItem.empty() is used as the current item, which isSameAs is then compared
            // against.
            boolean isMyPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            AudioItem ci = isMyPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            int size = this.activity.playlist.size();
            for (int i = 0; i < size && !isCancelled(); i++) {
                AudioItem ai = this.activity.playlist.getItem(i);
                if (ai == null) {
                    continue;
                }
                String id = ai.getUrl();
                boolean same = ai.isSameAs(ci);

                if (this.activity.audioCacheService.contains(id)) {
                    CacheItem cacheIt = this.activity.audioCacheService.getItem(id);

                    if (cacheIt.isDownloaded() && !(wifi && this.activity.isCached(id))) {
                        this.activity.audioCacheService.setDownloaded(id, false);
                        changed = true;
                    }

                    // queued items are downloaded while a network is available
                    CacheState stt = cacheIt.getState();
                    if (network && stt == CacheState.QUEUED) {
                        // Only cacheable items that are not local are requested.
                        if (ai.isCacheable() && !ai.getSource().isLocal()) {
                            // Both flags are passed as false. The entry is not changed here and
                            // changed is not set, so a download request alone does not refresh the
                            // list.
                            this.activity.audioCacheService.download(ai.getUrl(), false, false);
                        }
                    } else if ((stt == CacheState.PLAYING || stt == CacheState.STREAMING) &&
                            (!isMyPlaylist || !same ||
                            !(this.activity.audioService.isPlaying() || this.activity.audioService.isPaused()))) {
                        // Example: an item marked PLAYING while the service plays another item has
                        // same false, so it is reset to STOPPED.
                        this.activity.audioCacheService.setStatus(id, CacheState.STOPPED);
                        changed = true;
                    }
                }

                // This runs after the STOPPED reset, so the service's current item ends with its
                // live status. If the service is neither playing nor paused, nothing is written
                // here.
                if (isMyPlaylist && same) {
                    if (this.activity.audioService.isPlaying()) {
                        // changed is set on every pass for the current item while playing or
                        // paused, even when the status was already the same, so the adapter is
                        // notified on each run.
                        if (this.activity.audioService.isStreaming()) {
                            this.activity.audioCacheService.setStatus(id, CacheState.STREAMING);
                            changed = true;
                        } else {
                            this.activity.audioCacheService.setStatus(id, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (this.activity.audioService.isPaused()) {
                        this.activity.audioCacheService.setStatus(id, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // The result is never null, because doInBackground returns a Boolean on every path, so
        // unboxing it below cannot throw.
        Boolean changed = result;
        if (isCancelled()) {
            return;
        }

        if (changed) {
            // The list adapter must extend BaseAdapter or this cast throws; a null adapter is
            // skipped.
            BaseAdapter pto = (BaseAdapter) activity.getListAdapter();
            if (pto != null) {
                pto.notifyDataSetChanged();
            }
        }
    }
}
