/*
 * Runs off the UI thread to bring the cache service's per-track records in line with the
 * activity's playlist and the audio service's live state. If any record changed, it refreshes the
 * list on the UI thread. doInBackground walks the playlist once and does three things: it clears
 * downloaded flags the activity does not confirm as cached, starts queued downloads on unmetered
 * connections, and resets stale PLAYING or STREAMING marks. With no audio service, only the
 * downloaded-flag pass runs. The boxed Boolean result carries the changed flag to onPostExecute.
 */
package com.lorribex.jrwassouf;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask
{
    /**
     * Must be set before execute(), because doInBackground dereferences it without a null check.
     */
    Audio116128 activity;

    @Override
    protected Object doInBackground(Object[] params)
    {
        boolean changed;
        // With no playlist or no cache service, the task reports no change and touches nothing.
        if (activity.playlist != null && activity.cacheService != null)
        {
            boolean connected = NetworkState.isConnected();
            boolean metered = NetworkState.isMetered();
            if (activity.audioService != null)
            {
                // Live player state counts only when the service plays this same playlist.
                // Otherwise currentItem is an empty item, so no entry is treated as current.
                boolean isSamePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
                AudioItem currentItem = isSamePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = activity.playlist.size();
                changed = false;
                // The loop checks isCancelled() on every step, so a cancel stops the walk early.
                // Changes already written stay written.
                for (int i = 0; i < playlistSize && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getUrl();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (activity.cacheService.contains(key))
                        {
                            CacheItem ci = activity.cacheService.getItem(key);
                            if (ci.isDownloaded())
                            {
                                // When offline, pinned stays false, so every downloaded entry
                                // loses its flag. isCached is consulted only when connected.
                                boolean pinned = false;
                                if (connected)
                                {
                                    pinned = activity.isCached(key);
                                }
                                if (!pinned)
                                {
                                    activity.cacheService.setDownloaded(key, false);
                                    changed = true;
                                }
                            }
                            CacheState state = ci.getState();
                            // On an unmetered connection, a queued entry is passed to download only
                            // if it is streamable and not local.
                            if (connected && !metered && state == CacheState.QUEUED)
                            {
                                if (item.isCacheable() && !item.getSource().isLocal())
                                {
                                    // Starting a download does not set changed, so it alone does
                                    // not trigger a list refresh.
                                    activity.cacheService.download(item.getUrl(), false, false);
                                }
                            }
                            else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
                            {
                                // A PLAYING or STREAMING mark is reset to STOPPED on every entry
                                // except the service's current track while it plays or is paused.
                                if (!isSamePlaylist || !isCurrent
                                    || !(activity.audioService.isPlaying() || activity.audioService.isPaused()))
                                {
                                    // Example: a track left PLAYING that is no longer current is
                                    // reset here. The current track, while it plays, is not reset
                                    // and then gets PLAYING or STREAMING below.
                                    activity.cacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current track's status follows the live player. If it is neither
                        // playing nor paused, no live status is written here.
                        if (isSamePlaylist && isCurrent)
                        {
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    // changed is set even if the status already was STREAMING. The
                                    // list therefore refreshes on every run while the current
                                    // track plays or is paused.
                                    activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                }
                                else
                                {
                                    activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (activity.audioService.isPaused())
                            {
                                activity.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without an audio service no status is touched; only downloaded flags are brought
                // in line.
                int playlistSize = activity.playlist.size();
                changed = false;
                for (int i = 0; i < playlistSize && !isCancelled(); i++)
                {
                    AudioItem item = activity.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getUrl();
                        if (activity.cacheService.contains(key))
                        {
                            CacheItem ci = activity.cacheService.getItem(key);
                            if (ci.isDownloaded())
                            {
                                boolean pinned = false;
                                if (connected)
                                {
                                    pinned = activity.isCached(key);
                                }
                                if (!pinned)
                                {
                                    activity.cacheService.setDownloaded(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            changed = false;
        }
        return new Boolean(changed);
    }

    /**
     * Nothing is undone on cancel; records already written to the cache service remain.
     */
    @Override
    protected void onCancelled()
    {
    }

    @Override
    protected void onPostExecute(Object data)
    {
        Boolean changedResult = (Boolean) data;
        // isCancelled is checked again because a cancel can arrive after doInBackground returns.
        // The adapter must be a BaseAdapter for the cast to succeed.
        if (!isCancelled() && changedResult.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
