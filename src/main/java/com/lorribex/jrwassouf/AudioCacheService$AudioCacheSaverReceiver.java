/*
 * Receives the saver's SAVED, CANCELLED and ERROR broadcasts for the owning service. Each branch
 * acts only when the broadcast's file name equals service.savingFileName; it relays the matching
 * service broadcast and clears isSaving and savingFileName. Every outcome, success or not, then
 * starts any load that queueLoad deferred behind the save, so a queued load still runs when saving
 * fails.
 */
package com.lorribex.jrwassouf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lorribex.jrwassouf.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastSaved(fileName);
                service.isSaving = false;
                // Clearing the name first lets a later saveCache of the same file pass its
                // duplicate check.
                service.savingFileName = "";
                // queueLoad parks a different file here while the current cache is saved. For
                // example, with "a.dat" loaded, queueLoad("b.dat") saves a.dat, and this reply
                // then starts loading b.dat.
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                    service.loadCache(service.pendingLoadFileName);
                    // loadCache clears the pending name only when it actually starts a load. This
                    // line also drops the name when loadCache skipped it because that file was
                    // already loading.
                    service.pendingLoadFileName = "";
                }
            }
        } else if ("com.lorribex.jrwassouf.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastCancelled(fileName);
                service.isSaving = false;
                service.savingFileName = "";
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                    service.loadCache(service.pendingLoadFileName);
                    service.pendingLoadFileName = "";
                }
            }
        } else if ("com.lorribex.jrwassouf.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
            if (fileName != null && fileName.equals(service.savingFileName)) {
                service.broadcastError();
                service.isSaving = false;
                service.savingFileName = "";
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                    service.loadCache(service.pendingLoadFileName);
                    service.pendingLoadFileName = "";
                }
            }
        }
    }
}
