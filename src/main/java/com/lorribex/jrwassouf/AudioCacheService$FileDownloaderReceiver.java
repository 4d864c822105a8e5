/*
 * Receives the downloader's progress and outcome broadcasts, mirrors them into the service's cache
 * entries and relays them as the service's own broadcasts. Every branch first requires a non-empty
 * source URI that the cache already contains, so replies for unknown entries change nothing.
 * DOWNLOADED sets the downloaded flag and passes the autoplay flag on. CANCELLED only changes the
 * status. ERROR sends a message-bearing error when the downloader supplied one and the generic
 * error otherwise.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorribex.jrwassouf.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String from = intent.getStringExtra("com.lorribex.jrwassouf.extra.FROM_URI");
            if (from != null && from.length() > 0 && service.cache.contains(from)) {
                String to = intent.getStringExtra("com.lorribex.jrwassouf.extra.TO_PATH");
                service.cache.setStatus(from, CacheState.DOWNLOADING);
                service.broadcastDownloading(from, to);
            }
        }
        // This is a separate if rather than an else-if. The actions are distinct strings, so at
        // most one branch still runs for each broadcast.
        if ("com.lorribex.jrwassouf.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String from = intent.getStringExtra("com.lorribex.jrwassouf.extra.FROM_URI");
            if (from != null && from.length() > 0 && service.cache.contains(from)) {
                String to = intent.getStringExtra("com.lorribex.jrwassouf.extra.TO_PATH");
                // The flag is what deleteCachedFile clears again when the file turns out to be
                // gone from disk.
                service.cache.setDownloaded(from, true);
                service.cache.setStatus(from, CacheState.DOWNLOADED);
                boolean autoPlay = intent.getBooleanExtra("com.lorribex.jrwassouf.extra.AUTOPLAY", false);
                service.broadcastDownloaded(from, to, autoPlay);
            }
        } else if ("com.lorribex.jrwassouf.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String from = intent.getStringExtra("com.lorribex.jrwassouf.extra.FROM_URI");
            if (from != null && from.length() > 0 && service.cache.contains(from)) {
                // A cancel only changes the status; the stored file path and the downloaded flag
                // are left as they were.
                service.cache.setStatus(from, CacheState.CANCELLED);
            }
        } else if ("com.lorribex.jrwassouf.FileDownloader.broadcast.ERROR".equals(action)) {
            String from = intent.getStringExtra("com.lorribex.jrwassouf.extra.FROM_URI");
            if (from != null && from.length() > 0 && service.cache.contains(from)) {
                service.cache.setStatus(from, CacheState.ERROR);
                // The message is handed to broadcastFileError, which places it in the EXTRA_FILE
                // extra. A null or empty message falls back to the generic error broadcast.
                String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
                if (message != null && message.length() > 0) {
                    service.broadcastFileError(message);
                } else {
                    service.broadcastError();
                }
            }
        }
    }
}
