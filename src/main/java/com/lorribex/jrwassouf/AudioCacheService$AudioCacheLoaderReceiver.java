/*
 * Receives the loader's LOADED, CANCELLED and ERROR broadcasts and updates the owning service's
 * load state. Each branch acts only when the broadcast's file name equals service.loadingFileName,
 * so replies for a load that is no longer current are ignored. Every matched branch relays a
 * service broadcast, then clears isLoading and loadingFileName so that another load can start.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorribex.jrwassouf.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                // The loaded file becomes the save target, so onDestroy and queueLoad later write
                // this cache back to the same file.
                service.pendingSaveFileName = fileName;
                // The parceled map replaces the service's cache wholesale. The listener must
                // therefore be attached to this new object, because the previous listener stayed
                // on the replaced map.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.lorribex.jrwassouf.extra.AUDIO_CACHE");
                // A load queued for this same file is now fulfilled, so it is dropped.
                if (fileName.equals(service.pendingLoadFileName)) {
                    service.pendingLoadFileName = "";
                }
                service.cache.setListener(new CacheLoadListener(this));
                service.broadcastLoaded(fileName);
                service.isLoading = false;
                service.loadingFileName = "";
            }
        } else if ("com.lorribex.jrwassouf.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastCancelled(fileName);
                service.isLoading = false;
                service.loadingFileName = "";
            }
        } else if ("com.lorribex.jrwassouf.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (fileName != null && fileName.equals(service.loadingFileName)) {
                service.broadcastError();
                service.isLoading = false;
                service.loadingFileName = "";
            }
        }
    }
}
