/*
 * Runs the same reconciliation for Audio116134. In the background it clears stale downloaded
 * flags, starts queued downloads, stops entries that are no longer live and writes the current
 * item's live state. It then returns whether any cache status changed, so the UI thread can
 * refresh the list. Without a playlist or a cache service it does nothing.
 */
package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackSyncTask extends AsyncTask
{
  /**
   * Must be assigned before execute; it is read on both the background and the UI thread.
   */
  Audio116134 owner;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean modified = false;
    
    if (owner.playlist != null && owner.audioCacheService != null) {
      boolean cacheFiles = Preferences.isKeepCached();
      boolean cacheAlways = Preferences.isDownloadQueued();
      if (owner.audioService != null) {
        // Service bound: sync cache states with the current track
        boolean playbackAwake = owner.playlist.matches(owner.audioService.getPlaylist());
        // When playbackAwake is false, the stop test below is true for every PLAYING or STREAMING
        // entry and the live-state block never runs, so this choice matters only when the
        // playlists match.
        AudioItem currItem = playbackAwake ? owner.audioService.getCurrentItem() : AudioItem.empty();

        for (int i = 0, c = owner.playlist.size(); i < c; i++) {
          // Checked once per item. On cancel the loop stops mid-list, and onPostExecute skips the
          // refresh even if modified is true.
          if (isCancelled()) {
            break;
          }
          AudioItem audioPlaying = owner.playlist.getItem(i);
          if (audioPlaying != null) {
            String path = audioPlaying.getUrl();
            boolean alive = audioPlaying.isSameAs(currItem);
            if (owner.audioCacheService.contains(path)) {
              CacheItem cacheItem = owner.audioCacheService.getItem(path);
              // The downloaded flag is cleared unless cacheFiles is on and the file is in the cache.
              if (cacheItem.isDownloaded() && !(cacheFiles && owner.isCached(path))) {
                owner.audioCacheService.setDownloaded(path, false);
                modified = true;
              }
              CacheState cached = cacheItem.getState();
              // A QUEUED entry with cacheAlways on never reaches the stop check. With cacheAlways
              // off it falls through, but since it is neither PLAYING nor STREAMING it is left
              // alone. Downloads started here do not set modified.
              if (cacheAlways && cached == CacheState.QUEUED) {
                if (audioPlaying.isCacheable() && !audioPlaying.getSource().isLocal()) {
                  owner.audioCacheService.download(audioPlaying.getUrl(), false, false);
                }
              }
              else if (cached == CacheState.PLAYING || cached == CacheState.STREAMING) {
                // Not the current track any more: mark as stopped
                if (!playbackAwake || !alive
                    || !(owner.audioService.isPlaying() || owner.audioService.isPaused())) {
                  owner.audioCacheService.setStatus(path, CacheState.STOPPED);
                  modified = true;
                }
              }
            }
            // Sits outside the contains check, so the current item's status is written even when
            // it has no cache entry.
            if (playbackAwake && alive) {
              // When the current item is neither playing nor paused, no live state is written here.
              if (owner.audioService.isPlaying()) {
                // Example: if the current item is streaming it becomes STREAMING; if it is playing
                // without streaming it becomes PLAYING; if it is paused it becomes PAUSED.
                if (owner.audioService.isStreaming()) {
                  owner.audioCacheService.setStatus(path, CacheState.STREAMING);
                  modified = true;
                }
                else {
                  owner.audioCacheService.setStatus(path, CacheState.PLAYING);
                  modified = true;
                }
              }
              else if (owner.audioService.isPaused()) {
                owner.audioCacheService.setStatus(path, CacheState.PAUSED);
                modified = true;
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
          AudioItem audioPlaying = owner.playlist.getItem(i);
          if (audioPlaying != null) {
            String path = audioPlaying.getUrl();
            if (owner.audioCacheService.contains(path)) {
              CacheItem cacheItem = owner.audioCacheService.getItem(path);
              if (cacheItem.isDownloaded() && !(cacheFiles && owner.isCached(path))) {
                owner.audioCacheService.setDownloaded(path, false);
                modified = true;
              }
            }
          }
        }
      }
    }

    // onPostExecute unboxes this result to decide on the refresh.
    return new Boolean(modified);
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object result) {
    // Runs on the UI thread, so touching the adapter here is allowed.
    if (!isCancelled() && (Boolean) result) {
      // Refresh the playlist view
      BaseAdapter listAdapter = (BaseAdapter) owner.getListAdapter();
      if (listAdapter != null) {
        listAdapter.notifyDataSetChanged();
      }
    }
  }
}
