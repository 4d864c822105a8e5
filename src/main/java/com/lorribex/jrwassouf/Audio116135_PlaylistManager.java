/*
 * Handles playlist load, expand and save requests in sequence on an IntentService worker thread
 * and announces each outcome by broadcast. Every step stores a PlaylistStatus in a volatile field
 * and in private SharedPreferences, and other components poll that through the static readStatus
 * helpers. A load or expansion that succeeds places its playlist in the static currentPlaylist,
 * and EXPAND and SAVE use that same playlist as input. Both therefore fail unless a playlist was
 * loaded or set earlier. CANCEL is handled in onStartCommand before queueing, by flagging the
 * service and whichever storage or expander object is active.
 */
package com.lorribex.jrwassouf;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio116135_PlaylistManager extends IntentService {

    /**
     * Most recent status from setStatus; volatile so onDestroy and the broadcast helpers see
     * values written on the worker thread.
     */
    private volatile PlaylistStatus status =
            PlaylistStatus.UNKNOWN;

    /**
     * Storage object for the load or save in progress, created anew each time and marked cancelled
     * from onStartCommand and onDestroy.
     */
    private volatile PlaylistStorage playlistFile;

    /**
     * Expander of the running EXPAND request, kept in a field so a cancel can reach it mid-build.
     */
    private volatile PlaylistExpander expander;

    /**
     * Set by CANCEL and never cleared here, so it stays true for the remaining life of this
     * service instance.
     */
    private volatile boolean cancelled;

    /**
     * Private SharedPreferences file in which setStatus stores the status under PREFS_STATUS_KEY.
     */
    static final String PREFS_KEY =
            "com.lorribex.jrwassouf.Audio116135.PlaylistManager";

    static final String PREFS_STATUS_KEY = "STATUS";

    static final String ACTION_LOAD =
            "com.lorribex.jrwassouf.Audio116135.PlaylistManager.action.LOAD";

    static final String ACTION_EXPAND =
            "com.lorribex.jrwassouf.Audio116135.PlaylistManager.action" +
            ".EXPAND";

    static final String ACTION_SAVE =
            "com.lorribex.jrwassouf.Audio116135.PlaylistManager.action.SAVE";

    static final String ACTION_CANCEL =
            "com.lorribex.jrwassouf.Audio116135.PlaylistManager.action" +
            ".CANCEL";

    /**
     * The extra keys lack the class prefix that the action and broadcast strings carry.
     */
    static final String EXTRA_FILENAME =
            "com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME";

    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.lorribex.jrwassouf.PlaylistManager.extra" +
            ".MAX_AGE_MILLISECS";

    static final String EXTRA_PLAYLIST_ID =
            "com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID";

    static final String EXTRA_FILES_RES_ID =
            "com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID";

    static final String EXTRA_TITLES_RES_ID =
            "com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID";

    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.lorribex.jrwassouf.PlaylistManager.extra" +
            ".DESCRIPTIONS_RES_ID";

    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.lorribex.jrwassouf.PlaylistManager.extra" +
            ".SAVE_AFTER_EXPANDING";

    static final String EXTRA_STATUS =
            "com.lorribex.jrwassouf.PlaylistManager.extra.STATUS";

    /**
     * LOADED and EXPANDED send no playlist object; receivers obtain it through getCurrentPlaylist.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast" +
            ".PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast" +
            ".PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast" +
            ".PLAYLIST_SAVED";

    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast" +
            ".PLAYLIST_EXPANDED";

    public static final String BROADCAST_ERROR =
            "com.lorribex.jrwassouf.Audio116135.PlaylistManager.broadcast" +
            ".ERROR";

    /**
     * Shared across instances of this class. It is set by a successful load or expansion or by
     * setCurrentPlaylist, and read as the input of EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * Lets another component read progress without a service reference, giving UNKNOWN when
     * nothing is stored. setStatus always stores an enum name, the form valueOf accepts.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        SharedPreferences prefs =
                context.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        if ((prefs != null) && (prefs.contains(PREFS_STATUS_KEY))) {
            status = PlaylistStatus.valueOf(prefs
                    .getString(PREFS_STATUS_KEY,
                            PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    /**
     * EXPAND is included because it may finish with a save when SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * A constructor is required, and must call the super
     * IntentService(String) constructor with a name for the worker thread.
     */
    public Audio116135_PlaylistManager() {
        super("Audio116135_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Stops a running load and any running expansion on teardown, but lets a save in progress
     * complete.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            cancelPlaylistFile();
        }
        cancelPlaylistExpander();
        super.onDestroy();
    }

    /**
     * Called on the main thread before queueing, so CANCEL acts while an earlier request is still
     * in onHandleIntent. super still queues the cancel intent, which onHandleIntent later ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) &&
                (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = CancelState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * In an IntentService, this method runs on a worker thread. Therefore,
     * it can do long-running tasks without hanging the calling component.
     * Once the task is done, an IntentService stops itself.
     *
     * @param intent incoming Intent (LOAD, EXPAND, SAVE or CANCEL)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Persisting LOADING first lets isLoadingOrExpanding report the load before any file
            // is touched.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age is one day
                long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);
                // A null or empty filename skips reading and ends as ERROR_LOADING with an error
                // broadcast.
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist playlist = loadPlaylist(filename,
                            maxAgeMillisecs);
                    // A cancel overrides the result, even a playlist already read: the service
                    // flag, the storage's cancel state, or a cancelled expander from an earlier
                    // expansion in this instance each lead to CANCELLED_LOADING.
                    if (!cancelled && !isLoadingCanceled() &&
                            !isExpandingCanceled()) {
                        if (playlist != null) {
                            broadcastPlaylistLoadedAction(playlist,
                                    filename);
                        } else {
                            // The broadcast carries the status loadPlaylist left: NOT_FOUND, STALE
                            // or ERROR_LOADING, the last also when storage reported failure
                            // without throwing.
                            broadcastPlaylistNotLoadedAction(filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastErrorAction(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastErrorAction(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // The base playlist is the current value of currentPlaylist. When it is null, the
                // result is ERROR_EXPANDING and an error broadcast with no filename or id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                Playlist oldPlaylist = currentPlaylist;
                String oldPlaylistId = null;
                if (oldPlaylist != null) {
                    oldPlaylistId = oldPlaylist.getId();
                    // Resource-id extras that are absent default to 0.
                    int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descrsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                                    0);
                    int typesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                                    0);
                    String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a filename that is not empty. A null filename
                    // passes this test and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding =
                            (!"".equals(filename) &&
                                    intent.getBooleanExtra(
                                            EXTRA_SAVE_AFTER_EXPANDING,
                                            false));
                    // A cancel received before building ends the request before any resource array
                    // is read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastErrorAction(null, oldPlaylist.getId());
                        return;
                    } else {
                        // The do-while(false) body executes once.
                        do {
                            if (oldPlaylist != null) {
                                Resources res = getResources();
                                if (res != null) {
                                    // Assigned to the field before building so onStartCommand or
                                    // onDestroy can cancel it while it works.
                                    expander =
                                            new PlaylistExpander(
                                                    oldPlaylist.getId(),
                                                    oldPlaylist.getName());
                                    if (expander != null) {
                                        String[] files =
                                                res.getStringArray(
                                                        filesResId);
                                        String[] titles =
                                                res.getStringArray(
                                                        titlesResId);
                                        String[] descrs =
                                                res.getStringArray(
                                                        descrsResId);
                                        String[] types =
                                                res.getStringArray(
                                                        typesResId);
                                        // The new playlist keeps the old tracks, playlist mode and
                                        // repeat mode, then appends tracks from the four resource
                                        // arrays.
                                        playlist =
                                                expander.withTracks(
                                                        oldPlaylist.getTracks())
                                                        .setPlaylistMode(
                                                                oldPlaylist.getPlaylistMode())
                                                        .setRepeatMode(
                                                                oldPlaylist.getRepeatMode())
                                                        .addTracks(
                                                                files,
                                                                titles,
                                                                descrs,
                                                                types)
                                                        .build();
                                    }
                                }
                            }
                        } while (false); // End of pseudo-loop
                    }
                    // Only the expander's cancel state is checked after building; a CANCEL that
                    // arrives during the build reaches it via onStartCommand.
                    if (isExpandingCanceled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastErrorAction(null, oldPlaylistId);
                    } else if (playlist != null) {
                        // EXPANDED is stored and currentPlaylist replaced, through the broadcast
                        // helper, before the optional save. A failed save keeps the expanded
                        // playlist but ends with status ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastPlaylistExpandedAction(playlist);
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastErrorAction(null, oldPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastErrorAction(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the current value of currentPlaylist; a null playlist or missing filename
                // results in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Returns a playlist only when the stored data is young enough, setting FRESH. Otherwise it
     * returns null after setting STALE, NOT_FOUND or ERROR_LOADING, the last also for a failed
     * read. A cancelled read returns null and leaves the status as the caller set it.
     */
    private Playlist loadPlaylist(String filename,
            long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            try {
                // Reading the clock before loading keeps read time out of the computed age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled()) {
                    if (!playlistFile.isFailed()) {
                        // Example: maxAge 86,400,000 with a timestamp 3,600,000 ms old gives age
                        // 3,600,000, inside the limit, so FRESH. A timestamp later than now yields
                        // a negative age and STALE, while maxAge of 0 or below accepts every age.
                        long age = now - playlistFile.timestamp;
                        if ((maxAgeMillisecs <= 0) ||
                                ((age >= 0) &&
                                        (age <= maxAgeMillisecs))) {
                            playlist = playlistFile.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        } else {
                            setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // This handler must come before the IOException one, since FileNotFoundException
                // is a subclass of it; otherwise NOT_FOUND would never be set.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes via a fresh PlaylistStorage that replaces the load object in playlistFile. On success
     * it sets SAVED and broadcasts the filename; bad arguments or an IOException lead to
     * ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) &&
                (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStorage(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSavedAction(filename);
                return; // Success
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastErrorAction(filename, null);
    }

    /**
     * Sets the field and the stored preference. commit is synchronous, so readStatus in other
     * components sees the value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_KEY,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS_KEY, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sets currentPlaylist before sending so receivers calling getCurrentPlaylist find it; the
     * intent carries only the filename.
     */
    private void broadcastPlaylistLoadedAction(Playlist playlist,
            String filename) {
        if (playlist != null) {
            Intent localIntent = new Intent();
            localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            localIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(localIntent);
        }
    }

    /**
     * EXTRA_STATUS comes from the field, the last status set, and tells receivers why no playlist
     * was returned.
     */
    private void broadcastPlaylistNotLoadedAction(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        localIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(localIntent);
    }

    /**
     * Swaps in the new currentPlaylist before sending and includes only its id.
     */
    private void broadcastPlaylistExpandedAction(Playlist playlist) {
        if (playlist != null) {
            Intent localIntent = new Intent();
            localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(localIntent);
        }
    }

    private void broadcastPlaylistSavedAction(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(localIntent);
    }

    /**
     * Each error broadcast includes the current status name. Filename and playlist id are attached
     * only when non-null, so receivers must handle their absence.
     */
    private void broadcastErrorAction(String filename,
            String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(localIntent);
    }

    /* Marks a pending or running load as cancelled, unless a save is in
     * progress.
     */
    private void cancelPlaylistFile() {
        // Storage that is not pending or running is left unchanged.
        if ((status != PlaylistStatus.SAVING) && (playlistFile != null) &&
                (playlistFile.isPending() || playlistFile.isRunning())) {
            playlistFile.state = CancelState.CANCELLED;
        }
    }

    /* Cancels a pending or running expansion.
     */
    private void cancelPlaylistExpander() {
        if ((expander != null) &&
                (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
    }

    /**
     * Merges the service-wide flag with the storage's own cancel state and is false when no
     * storage has been created.
     */
    boolean isLoadingCanceled() {
        boolean canceled = cancelled;
        if (!canceled) {
            canceled = ((playlistFile != null) && playlistFile.isCancelled());
        }
        return canceled;
    }

    /**
     * Checks only the expander and returns false if no expansion has begun in this instance.
     */
    boolean isExpandingCanceled() {
        boolean canceled = false;
        if ((expander != null) && expander.isCancelled()) {
            canceled = true;
        }
        return canceled;
    }

}
