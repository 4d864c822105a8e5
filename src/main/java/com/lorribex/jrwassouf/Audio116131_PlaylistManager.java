/*
 * Runs playlist work on a background queue: LOAD reads a stored playlist and checks its age,
 * EXPAND appends tracks from string-array resources to the shared current playlist, and SAVE
 * writes that playlist to a file. Each result is recorded through setStatus and announced with a
 * broadcast intent. setStatus holds the status in a field and in shared preferences, so the static
 * queries can read it from any context. The static currentPlaylist links the actions: a successful
 * load or expansion replaces it, and EXPAND and SAVE read it. A CANCEL intent is handled in
 * onStartCommand as it arrives, flagging the instance and the active storage and expander objects,
 * which onHandleIntent later turns into CANCELLED_* statuses.
 */
package com.lorribex.jrwassouf;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass that loads, expands and saves playlists in the background.
 */
public class Audio116131_PlaylistManager extends IntentService {

    /**
     * Static, so every instance shares it and it survives the service stopping; EXPAND and SAVE
     * read it, and only a successful load or expansion or setCurrentPlaylist replaces it.
     */
    private static Playlist currentPlaylist;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread; store and expander point at the latest operation
     * so a cancel can reach it.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status;
    /**
     * Only a CANCEL intent sets this and nothing in this class clears it, so every later LOAD or
     * EXPAND on this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    public Audio116131_PlaylistManager() {
        // IntentService names its worker thread with this string; status begins as UNKNOWN in
        // memory only, and preferences are untouched until the first setStatus.
        super("Audio116131_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /*
     * Reads a playlist file from disk if its age isn't older than maxAge
     * milliseconds.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        // Null comes back when the file is missing, unreadable or stale, or when the store still
        // reports loading or saving after load; the cause stays in status for the caller.
        Playlist playlist = null;

        store = new PlaylistStorage();

        if (store != null) {
            try {
                // Worked example at the default maxAge of 86400000 ms: a timestamp 90000000 ms old
                // exceeds the limit and gives STALE; one 3600000 ms old gives FRESH.
                long now = System.currentTimeMillis();
                store.load(this, filename);

                // While the store is busy no status is set and null is returned; if it is still
                // loading, onHandleIntent reports CANCELLED_LOADING.
                if (!store.isLoading() && !store.isSaving()) {
                    long age = now - store.timestamp;

                    // With maxAge zero or negative the age check is skipped, so even a future
                    // timestamp is accepted.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        /*
                         * Age of file isn't valid: it was either modified in
                         * future, e.g. changed device time, or older than
                         * specified.
                         */
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // FRESH is recorded even if getPlaylist returns null, and the caller then
                        // broadcasts not-loaded with FRESH.
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }


                }

            }  catch (FileNotFoundException ex) {
                // FileNotFoundException extends IOException, so this clause must precede the
                // general one for missing files to get NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            }  catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /*
     * Reads the last persisted status, UNKNOWN if none was stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        String key = "STATUS";
        // Same preferences name and key as setStatus, so both must change together; valueOf throws
        // IllegalArgumentException when the stored text names no PlaylistStatus constant.
        SharedPreferences settings = context.getSharedPreferences("com.lorribex.jrwassouf.Audio116131.PlaylistManager", MODE_PRIVATE);

        if (settings != null && settings.contains(key)) {
            status = PlaylistStatus.valueOf(settings.getString(key, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Lets other code provide the shared playlist that EXPAND and SAVE read.
     */
    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips the write and ends in ERROR_SAVING
        // plus an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)){
            setStatus(PlaylistStatus.SAVING);
            // Held in the field so onStartCommand can mark it cancelled during the write;
            // onDestroy spares it while status is SAVING.
            store = new PlaylistStorage(playlist);

            if (store == null) {
                return;
            }

            try {
                store.save(this, filename);
                // SAVED is set only once save returns normally; the return below keeps success
                // away from the error reporting at the end.
                setStatus(PlaylistStatus.SAVED);

                Intent saveToDisk = new Intent();
                saveToDisk.setAction("com.lorribex.jrwassouf.Audio116131.PlaylistManager.broadcast.PLAYLIST_SAVED");
                saveToDisk.addCategory(Intent.CATEGORY_DEFAULT);
                saveToDisk.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);

                sendBroadcast(saveToDisk);
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /*
     * Keeps the status in memory and persists it to the shared preferences.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set first because broadcastError and the not-loaded broadcast read
        // this.status, so status must be set before broadcasting.
        this.status = status;

        String key = "STATUS";
        SharedPreferences settings = this.getSharedPreferences("com.lorribex.jrwassouf.Audio116131.PlaylistManager", MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit is synchronous, so the status is stored before any broadcast that
                // follows.
                editor.commit();
            }
        }
    }

    /**
     * Filename and playlist id extras are added only when non-null, so receivers must handle
     * either being missing.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastError = new Intent();
        broadcastError.setAction("com.lorribex.jrwassouf.Audio116131.PlaylistManager.broadcast.ERROR");
        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastError.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            broadcastError.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            broadcastError.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(broadcastError);
    }

    /**
     * These read the persisted status, not the instance field, so any component can call them
     * without the service and still get the last status written after it stops.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * Cancels running work, except a save in progress.
     */
    @Override
    public void onDestroy() {
        // A running save is allowed to finish; other running or pending storage work is marked
        // CANCELLED, and the expander is cancelled regardless of status.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isRunning() || store.isPending())) {
                store.state = CancelState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /*
     * Handles incoming intents
     *
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Executes on the worker thread one intent at a time in arrival order, so LOAD, EXPAND
            // and SAVE never overlap within one instance.
            final String action = intent.getAction();

            if ("com.lorribex.jrwassouf.Audio116131.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename check, so isLoadingOrExpanding stays true
                // throughout the attempt.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
                // Missing extra means a limit of 86400000 ms, that is 24 hours.
                final long maxAge = intent.getLongExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // The cancel flag, a store still loading, or a cancelled expander from an
                    // earlier EXPAND each produce CANCELLED_LOADING, even when a playlist was
                    // read.
                    if (cancelled || (store != null && store.isLoading())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent loadedBroadcast = new Intent();
                            loadedBroadcast.setAction("com.lorribex.jrwassouf.Audio116131.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, so getCurrentPlaylist already returns
                            // the loaded playlist inside any receiver.
                            currentPlaylist = playlist;
                            loadedBroadcast.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(loadedBroadcast);
                        }
                    } else {
                        // The status carried is what loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, FRESH without a playlist, or LOADING if the store
                        // reported saving.
                        Intent notLoadedBroadcast = new Intent();
                        notLoadedBroadcast.setAction("com.lorribex.jrwassouf.Audio116131.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedBroadcast.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());
                        notLoadedBroadcast.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notLoadedBroadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.lorribex.jrwassouf.Audio116131.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs the shared playlist; without it ERROR_EXPANDING is sent carrying
                // neither filename nor id.
                Playlist playlist = currentPlaylist;

                if (playlist != null) {

                    final String playlistId = playlist.getId();
                    // Each id falls back to 0 when absent, and Resources.getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so all four must
                    // be supplied.
                    final int filesResId
                            = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId
                            = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId
                            = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId
                            = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
                    // A null filename passes this empty-string test, so with the flag on,
                    // savePlaylist still runs and reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        // Returning here skips the expander and the result checks below, so only
                        // this one error broadcast is sent.
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // Assigned to the field before the build so a CANCEL arriving
                            // meanwhile can cancel it.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());

                            if (expander != null) {
                                String[] allFiles = res.getStringArray(filesResId);
                                String[] allTitles = res.getStringArray(titlesResId);
                                String[] allDescriptions = res.getStringArray(descriptionsResId);
                                String[] allTrackTypes = res.getStringArray(trackTypesResId);

                                // The builder begins with the playlist's current tracks and modes
                                // and appends tracks from the four resource arrays.
                                expandedPlaylist = expander.withTracks(playlist.getTracks())
                                        .setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).
                                                addTracks(allFiles, allTitles, allDescriptions, allTrackTypes).build();

                            }
                        }

                    }

                    // A cancel during the build shows up only after build returns, and the
                    // returned playlist is then not used.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent expandedBroadcast = new Intent();
                            expandedBroadcast.setAction("com.lorribex.jrwassouf.Audio116131.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting so receivers see the expanded tracks.
                            currentPlaylist = expandedPlaylist;
                            expandedBroadcast.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(expandedBroadcast);
                        }

                        // The save follows the EXPANDED broadcast, so listeners hear EXPANDED
                        // first, then SAVED or an ERROR with ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.lorribex.jrwassouf.Audio116131.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // SAVE always takes the shared playlist and ignores the cancelled flag.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME"));
            } else if ("com.lorribex.jrwassouf.Audio116131.PlaylistManager.action.CANCEL".equals(action)) {
                // Ignore, handled in onStartCommand.
            }
        }
    }

    /*
     * A cancel request stops running work immediately instead of waiting in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when each intent arrives, before queuing; the CANCEL intent
        // still goes to super and is queued, and onHandleIntent ignores it.
        if (intent != null && "com.lorribex.jrwassouf.Audio116131.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;

            if (store != null) {
                store.state = CancelState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            // Stopping triggers onDestroy, which cancels the expander again and the store unless a
            // save is in progress.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }



}
