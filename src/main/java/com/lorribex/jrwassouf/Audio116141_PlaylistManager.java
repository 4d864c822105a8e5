package com.lorribex.jrwassouf;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio116141_PlaylistManager extends IntentService {
    
    // the playlist/status instances
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives each service instance and is shared with other components through
     * getCurrentPlaylist and setCurrentPlaylist. The worker thread replaces it only after a
     * successful load or expansion.
     */
    private static Playlist currentPlaylist;
    
    // the playlist storage helper
    private volatile PlaylistStorage store;
    
    // the playlist expander/modifier helper class
    private volatile PlaylistExpander expander;
    
    // task cancellation flags 
    private volatile boolean cancelled;
    
    public Audio116141_PlaylistManager() {
        // The name is given to the IntentService worker thread that runs onHandleIntent.
        super("Audio116141_PlaylistManager");
    }
    
    // currentPlaylist getter
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    
    // currentPlaylist setter
    static void setCurrentPlaylist(Playlist playlist) {
        Audio116141_PlaylistManager.currentPlaylist = playlist;
    }

    // loads a playlist from internal storage
    private Playlist loadPlaylist(String filename, long maxAge) {
        
        // Returns null unless the file exists, the store neither cancels nor fails, and the age
        // check passes; the stored status tells which case happened.
        Playlist loaded = null;
        store = new PlaylistStorage();
        
        // if a valid store is obtained, load the playlist
        if( store != null ) {
            try {
                
                // The clock is read before loading, so age is measured from when the request
                // started, not from when the read finished.
                long now = System.currentTimeMillis();
                // If the store reports cancelled, no status is set here, so it stays LOADING; if
                // it reports failed, ERROR_LOADING is set. Either way null is returned.
                store.load(this, filename);
                
                // valid playlist obtained, check age
                if( store.isCancelled() || store.isFailed() ) {
                    // cancelled or failed, nothing to read
                    if( store.isFailed() ) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else {
                    // Example: now 1,000,000 and timestamp 900,000 give an age of 100,000 ms, well
                    // within the one-day default of 86,400,000.
                    long age = now - store.timestamp;
                    // A maxAge of zero or less turns the age check off. A negative age, from a
                    // timestamp later than now, counts as stale.
                    if(maxAge <= 0 || ( age >= 0 && age <= maxAge )) {
                        loaded = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        // Stale data is not read; the caller gets null and reports STALE in
                        // PLAYLIST_NOT_LOADED.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch( FileNotFoundException fnfe ) {
                // This catch must stay before the IOException one, since FileNotFoundException is
                // a subclass and would otherwise be unreachable.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loaded;
    }
    
    
    // broadcasts an error
    private void broadcastError(String filename, String playlistId) {
        
        Intent broadcast = new Intent();
        broadcast.setAction("com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        
        // The status extra is whatever setStatus last stored, so callers set the error status
        // first. Filename and playlist id extras are added only when non-null.
        broadcast.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) {
            broadcast.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
        }
        if(playlistId != null) {
            broadcast.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        // notify result listeners of the error
        sendBroadcast(broadcast);
    }

    
    // stores the current status of the manager in shared preferences
    private void setStatus(PlaylistStatus status) {
        
        // The field is written first so broadcasts can read it at once; the copy in shared
        // preferences lets readStatus answer without a service instance.
        this.status = status;
        
        SharedPreferences statusPrefs = getSharedPreferences(
                "com.lorribex.jrwassouf.Audio116141.PlaylistManager", Context.MODE_PRIVATE);
        
        if(statusPrefs != null) {
            SharedPreferences.Editor editor = statusPrefs.edit();
            if(editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so a readStatus right after this sees the new
                // value.
                editor.commit();
            }
        }
    }
    
    
    // saves a playlist in internal storage
    private void savePlaylist(Playlist playlist, String filename) {
        
        // save the playlist if already loaded
        if(playlist != null && filename != null && !"".equals(filename)) {
            
            // A null playlist or a null or empty filename skips to ERROR_SAVING and an error
            // broadcast.
            setStatus(PlaylistStatus.SAVING);
            
            store = new PlaylistStorage(playlist);
            
            if(store == null) {
                // could not obtain storage
                return;
            }

            try {
                store.save(this, filename);
                
                // SAVED is stored before the broadcast so a receiver calling readStatus sees it.
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction("com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);

                // notify result listeners that the playlist is saved
                sendBroadcast(broadcast);
                // Returning skips the error tail; an IOException falls through to ERROR_SAVING.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    
    // reads the current manager status from shared preferences
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs = contextWrapper.getSharedPreferences(
                "com.lorribex.jrwassouf.Audio116141.PlaylistManager",
                Context.MODE_PRIVATE);
        
        if (statusPrefs != null && statusPrefs.contains("STATUS")) {
            // setStatus stores status.name(), which valueOf maps back to the same constant;
            // renaming a constant stops values stored under the old name from parsing.
            status = PlaylistStatus.valueOf(
                    statusPrefs.getString("STATUS", 
                            PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    
    // true if the manager is in the process of expanding a playlist
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING; 
    }
    
    
    // true if the manager is in the process of loading a playlist
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        // EXPANDING counts as both loading and saving, since an expansion replaces the current
        // playlist and may end in a save.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING; 
    }
    
    
    // true if the manager is in the process of saving a playlist
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING; 
    }
    
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    
    @Override
    public void onDestroy() {
        
        // While status is SAVING the store is left untouched, so only loads are flagged cancelled
        // at shutdown.
        if(status != PlaylistStatus.SAVING && store != null &&
                (store.isPending() || store.isRunning())) {
            store.state = CancelState.CANCELLED;
        }
        
        if(expander != null &&
                (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }

    /**
     * Runs on the single worker thread, one intent at a time in arrival order; CANCEL is acted on
     * earlier, in onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        
        if (intent != null) {
            final String action = intent.getAction();
            
            // handle load playlist request
            if ("com.lorribex.jrwassouf.Audio116141.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so a bad request passes
                // through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                
                // read the filename to load from
                final String filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
                // Default is 86,400,000 ms, that is 24 hours; zero or less accepts any age.
                final long maxAge = intent.getLongExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                        86400000L);
                if (filename != null && !"".equals(filename)) {
                    
                    // load the playlist
                    final Playlist loaded = loadPlaylist(filename, maxAge);

                    // Cancellation wins over a result: a playlist loaded after CANCEL is dropped
                    // and currentPlaylist keeps its old value. An expander left cancelled by an
                    // earlier request also counts.
                    if( cancelled || (store != null && store.isCancelled()) || 
                            (expander != null && expander.isCancelled()) ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if(loaded != null) {
                        
                        if(loaded != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // Set before the broadcast so receivers read the new playlist.
                            currentPlaylist = loaded;
                            
                            broadcast.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);

                            // notify result listeners
                            sendBroadcast(broadcast);
                        }
                    }
                    else {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // STATUS gives the reason: STALE, NOT_FOUND, ERROR_LOADING (also when the
                        // store reported failure), or FRESH if the read gave null.
                        broadcast.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
                        
                        sendBroadcast(broadcast);
                    }
                }
                else {
                    // A null filename leaves the FILENAME extra out of the error broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            // handle expand playlist request
            else if ("com.lorribex.jrwassouf.Audio116141.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                
                // check if the playlist has already been loaded
                final Playlist prev = currentPlaylist;
                
                // Expansion needs a playlist loaded or set earlier; prev is read once, so a
                // concurrent setCurrentPlaylist cannot swap the source midway.
                if(prev != null) {
                    
                    final String playlistId = prev.getId();
                    // Each id must name a string-array resource; a missing extra gives 0, for
                    // which getStringArray throws Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(
                            "com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra(
                            "com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra(
                            "com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra(
                            "com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
                    // Saving also needs SAVE_AFTER_EXPANDING set to true. A null filename passes
                    // the empty check; savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // create the playlist expander
                    Playlist playlist = null;
                    // A CANCEL that arrived before this point means nothing is built and playlist
                    // stays null.
                    final boolean cancelledEarly = cancelled;
                    if(cancelledEarly) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, prev.getId());
                    }
                    else if (prev != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(prev.getId(), prev.getName());
                
                            if (expander != null) {
                                // The four arrays go to addTracks side by side, in the order
                                // files, titles, descriptions, types.
                                final String[] audioFiles = res.getStringArray(filesResId);
                                final String[] trackTitles = res.getStringArray(titlesResId);
                                final String[] trackDescriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                
                                // The result keeps the id, name, tracks, playlist mode and repeat
                                // mode of prev; the new tracks come from the resources.
                                playlist = expander
                                        .withTracks(prev.getTracks())
                                        .setPlaylistMode(prev.getPlaylistMode())
                                        .setRepeatMode(prev.getRepeatMode())
                                        .addTracks(audioFiles, trackTitles, trackDescriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked before success, so a playlist built while onStartCommand or
                    // onDestroy cancelled the expander is dropped.
                    if (cancelledEarly) {
                        // already reported as cancelled above
                    }
                    else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if(playlist != null) {
                        // Status goes EXPANDED, then through SAVING to SAVED or ERROR_SAVING when
                        // a save follows.
                        setStatus(PlaylistStatus.EXPANDED);
                        if(playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(
                                    "com.lorribex.jrwassouf.Audio116141.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // Replaced before the broadcast so receivers calling
                            // getCurrentPlaylist see the expanded playlist.
                            currentPlaylist = playlist;
                            
                            broadcast.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID", 
                                    playlist.getId());
        
                            // notify result listeners
                            sendBroadcast(broadcast);
                        }
        
                        // save the playlist if required
                        if(saveAfterExpanding) {
                            // Runs on the same thread after the EXPANDED broadcast, so listeners
                            // get PLAYLIST_EXPANDED before PLAYLIST_SAVED or the error.
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        // if playlist expansion failed, notify result listeners
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // an expansion request was received when a playlist is not loaded
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No playlist is loaded, so the error broadcast carries neither filename nor
                    // playlist id.
                    broadcastError(null, null);
                }
            }
            // handle save a loaded playlist request
            else if ("com.lorribex.jrwassouf.Audio116141.PlaylistManager.action.SAVE".equals(action)) {
                
                // A SAVE with no current playlist ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                
                // read the save filename from the extras
                final String filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
                
                // save the current playlist
                savePlaylist(currentPlaylist, filename);
            }
            // cancel running tasks request
            else if ("com.lorribex.jrwassouf.Audio116141.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand
            }
        }
    }
    
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // Runs on the main thread as each intent arrives, before it is queued, so CANCEL can reach
        // a task still running in onHandleIntent.
        final String action = (intent != null) ? intent.getAction() : null;
        
        // flag the cancellation of the current task
        if ("com.lorribex.jrwassouf.Audio116141.PlaylistManager.action.CANCEL".equals(action)) {
            // Volatile, so the worker thread sees this at its next check.
            cancelled = true;
            
            // signal the cancellation of ongoing operations
            if(store != null) {
                store.state = CancelState.CANCELLED;
            }
            if(expander != null) {
                expander.cancel();
            }
            
            // stopSelf() without a start id stops the service whatever else was queued, leading to
            // onDestroy.
            stopSelf();
        }
        
        // The super call queues the intent for onHandleIntent; a queued CANCEL does nothing there.
        return super.onStartCommand(intent, flags, startId);
    }
}
