/*
 * Runs a background pass that reconciles each playlist item's cache entry with the preferences and
 * the live player state for Audio116133. It returns whether anything changed, so the UI thread can
 * redraw the list. Without a playlist or a cache service the pass does nothing and reports no
 * change.
 */
package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{
  /**
   * Must be set by the caller before execute; it is read on the background thread and again in
   * onPostExecute.
   */
  Audio116133 owner;

  @Override
  protected final Object doInBackground(Object params[])
  {
    boolean changed = false;

    if (owner.playlist !=  null && owner.audioCacheService != null) {
      boolean keepCached = Preferences.isKeepCached();
      boolean downloadQueued = Preferences.isDownloadQueued();

      if (owner.audioService != null) {
        // Service bound: sync cache states with the current track
        boolean trackLoaded = owner.playlist.matches(owner.audioService.getPlaylist());
        // When trackLoaded is false, the stop test below holds for every PLAYING or STREAMING
        // entry and the live-state block is skipped. So the item chosen here matters only when the
        // playlists match.
        AudioItem currTrack = trackLoaded ? owner.audioService.getCurrentItem() : AudioItem.empty();

        for (int i = 0, c = owner.playlist.size(); i < c; i++) {
          // Checked once per item, so a cancelled pass can leave later items unsynced;
          // onPostExecute then skips the redraw.
          if (isCancelled()) {
            break;
          }
          AudioItem item = owner.playlist.getItem(i);
          if (item != null) {
            String href = item.getUrl();
            boolean isCurrent = item.isSameAs(currTrack);

            if (owner.audioCacheService.contains(href)) {
              CacheItem cacheItem = owner.audioCacheService.getItem(href);

              // The downloaded flag is cleared unless keepCached is on and the file is in the cache.
              if (cacheItem.isDownloaded() && !(keepCached && owner.isCached(href))) {
                owner.audioCacheService.setDownloaded(href, false);
                changed = true;
              }

              CacheState state = cacheItem.getState();
              // Queued entries are downloaded only when downloadQueued is on and the item is
              // cacheable and not local. Starting a download does not set changed.
              if (downloadQueued && state == CacheState.QUEUED) {
                if (item.isCacheable() && !item.getSource().isLocal()) {
                  owner.audioCacheService.download(item.getUrl(), false, false);
                }
              }
              else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                // Example: item B is STREAMING but the service's current item is A, so isCurrent
                // is false for B and B is set to STOPPED.
                if (!trackLoaded || !isCurrent
                    || !(owner.audioService.isPlaying() || owner.audioService.isPaused())) {
                  owner.audioCacheService.setStatus(href, CacheState.STOPPED);
                  changed = true;
                }
              }
            }

            // If the current item is neither playing nor paused, no live state is written here.
            if (trackLoaded && isCurrent) {
              if (owner.audioService.isPlaying()) {
                if (owner.audioService.isStreaming()) {
                  owner.audioCacheService.setStatus(href, CacheState.STREAMING);
                  changed = true;
                }
                else {
                  owner.audioCacheService.setStatus(href, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (owner.audioService.isPaused()) {
                owner.audioCacheService.setStatus(href, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else {
        // No service bound: only check downloaded items
        for (int i = 0, c = owner.playlist.size(); i < c; i++) {
          if (isCancelled()) {
            break;
          }
          AudioItem item = owner.playlist.getItem(i);
          if (item != null) {
            String href = item.getUrl();

            if (owner.audioCacheService.contains(href)) {
              CacheItem cacheItem = owner.audioCacheService.getItem(href);
              if (cacheItem.isDownloaded() && !(keepCached && owner.isCached(href))) {
                owner.audioCacheService.setDownloaded(href, false);
                changed = true;
              }
            }
          }
        }
      }
    }

    // onPostExecute unboxes this result to decide whether to redraw.
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // onPostExecute runs on the UI thread, so notifying the adapter here is allowed.
    if (!isCancelled() && (Boolean) result) {
      // Trigger plist redraw
      BaseAdapter listAdapter = (BaseAdapter) owner.getListAdapter();
      if (listAdapter != null) {
        listAdapter.notifyDataSetChanged();
      }
    }
  }
}
