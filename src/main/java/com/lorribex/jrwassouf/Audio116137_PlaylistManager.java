/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent action in onHandleIntent. Every step writes a PlaylistStatus to
 * the volatile status field and to a private shared-preferences file, so other components can poll
 * it through readStatus and its wrappers, and error broadcasts carry the same status name. A
 * successful load or expand replaces the static current playlist before broadcasting. Expand and
 * save read that static playlist, so it must first be set by a load, an expand or
 * setCurrentPlaylist. Cancel intents are caught on the main thread in onStartCommand, which flags
 * the running storage or expander and stops the service.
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

//======================================================================================
//Background service that handles loading, expanding and saving of playlists.
//
//The current playlist is kept in a static field, reachable through getCurrentPlaylist()
//and setCurrentPlaylist().
//
//The status is stored in the shared preferences and can be read through the static
//methods with a ContextWrapper argument, such as isLoadingOrExpanding().
//
//Results are reported through broadcasts with the category Intent.CATEGORY_DEFAULT.
//======================================================================================

public class Audio116137_PlaylistManager extends IntentService {

    // 1 day default age limit
    private static final long DEFAULT_MAX_AGE_MILLISECONDS = 24L * 60L * 60L * 1000L;

    // Actions handled by the service
    private static final String ACTION_LOAD_PLAYLIST =
            "com.lorribex.jrwassouf.Audio116137.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST =
            "com.lorribex.jrwassouf.Audio116137.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST =
            "com.lorribex.jrwassouf.Audio116137.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.lorribex.jrwassouf.Audio116137.PlaylistManager.action.CANCEL";

    // Results from loading, expanding or saving a playlist.
    private static final String ACTION_RESULT_PLAYLIST_LOADED =
            "com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_RESULT_PLAYLIST_NOT_LOADED =
            "com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_RESULT_PLAYLIST_EXPANDED =
            "com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_RESULT_PLAYLIST_SAVED =
            "com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.PLAYLIST_SAVED";

    // Error broadcast for loading, expanding or saving.
    private static final String ACTION_ERROR =
            "com.lorribex.jrwassouf.Audio116137.PlaylistManager.broadcast.ERROR";

    // Extras for ACTION_EXPAND_PLAYLIST
    private static final String EXTRA_FILES_RES_ID =
            "com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * The save is skipped when the filename extra is an empty string, whatever this flag says.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Extras for ACTION_LOAD_PLAYLIST, ACTION_EXPAND_PLAYLIST, and ACTION_SAVE_PLAYLIST
    private static final String EXTRA_FILENAME =
            "com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME";

    // Extras for ACTION_LOAD_PLAYLIST only
    private static final String EXTRA_MAX_AGE_MILLISECONDS =
            "com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // Additional extras for error broadcasts
    private static final String EXTRA_STATUS = "com.lorribex.jrwassouf.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID";

    // Shared Preferences name/file and keys
    private static final String SHARED_PREFERENCES_NAME_FILE =
            "com.lorribex.jrwassouf.Audio116137.PlaylistManager";
    /**
     * Holds the PlaylistStatus constant name written by setStatus and parsed back by readStatus.
     */
    private static final String KEY_STATUS = "STATUS";

    // Instance-level fields
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and save; volatile because onStartCommand and onDestroy read it on the
     * main thread while the worker thread uses it.
     */
    private volatile PlaylistStorage fileStore;
    /**
     * Replaced by each expand and kept after it finishes, so the cancel check in the load branch
     * can still see its state.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by a cancel intent, and nothing in this class clears it, so later load and expand
     * intents handled by the same instance end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Shared by every instance and by callers of the static accessors; load and expand results
     * replace it, and expand and save read it.
     */
    private static Playlist currentPlaylist;

    //---------  Static getter and setter for currentPlaylist -----------
    //--------- Also includes static convenience methods for status ------------
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when no status has been written yet; otherwise the stored name is turned
     * back into the enum with valueOf, so it must be a constant name as setStatus writes it.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(
                SHARED_PREFERENCES_NAME_FILE, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(
                prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    // Required 0-argument constructor
    public Audio116137_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio116137_PlaylistManager");
    }

    //------------  Overridden Service class methods ---------------

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread when the service stops, such as after stopSelf in onStartCommand; it
     * only flags running work, and a store is left alone while status is SAVING.
     */
    @Override
    public void onDestroy() {
        // Stop stream-based operation, if in progress.  Note that saving must be allowed to
        // finish.
        if (status != PlaylistStatus.SAVING && fileStore != null
                && (fileStore.isLoading() || fileStore.isSaving())) {
            fileStore.state = CancelState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one queued intent at a time, so a load, an expand
     * and a save never overlap within one instance. Each branch except cancel sets a status before
     * its work and ends in a result or error broadcast.
     */
    @Override protected void onHandleIntent(Intent intent) {
        String action;
        if (intent != null) {
            action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day (86,400,000 ms); a value of zero or less turns the age check
                // off in loadPlaylist.
                long maxAgeMilliseconds =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, DEFAULT_MAX_AGE_MILLISECONDS);
                // A null or empty filename skips storage entirely and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
                    // Cancellation is checked after the load returns and wins over any playlist it
                    // produced; the expander test can reflect an earlier expand handled by this
                    // instance.
                    if (cancelled || (fileStore != null && fileStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            sendBroadcastPlaylistLoaded(playlist, filename);
                        } else {
                            // Passes the status loadPlaylist left behind: STALE, NOT_FOUND,
                            // ERROR_LOADING, or FRESH when the storage returned no playlist.
                            sendBroadcastPlaylistNotLoaded(status, filename);
                        }
                    }
                } else {
                    // The status is set before broadcastError because that method reads the status
                    // field for its extra.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A local copy keeps this expansion on one playlist even if setCurrentPlaylist is
                // called during it.
                Playlist masterPlaylist = currentPlaylist;
                if (masterPlaylist != null) {
                    String playlistId = masterPlaylist.getId();
                    // Read single fields
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filenameToSave = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename forces no save, but a null one does not: with the flag
                    // true, filename "" gives no save, while filename null calls savePlaylist,
                    // which sends an ERROR broadcast after the EXPANDED one.
                    boolean saveAfterExpanding = ("".equals(filenameToSave) ? false :
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    // Expand (reading file arrays from the Resources)
                    Playlist expandedPlaylist = null;
                    // A cancel received before expansion starts ends the intent here, before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, masterPlaylist.getId());
                        return;
                    } else if (masterPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander is stored in the field before building so
                            // onStartCommand and onDestroy can cancel it mid-build.
                            expander = new PlaylistExpander(
                                    masterPlaylist.getId(), masterPlaylist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The builder is seeded with the master playlist's tracks,
                                // playlist mode and repeat mode, then given the four resource
                                // arrays, and build() yields the expanded playlist.
                                expandedPlaylist = expander.withTracks(masterPlaylist.getTracks())
                                        .setPlaylistMode(masterPlaylist.getPlaylistMode())
                                        .setRepeatMode(masterPlaylist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is tested before the result, so a playlist built after a cancel
                    // is discarded and the current playlist stays unchanged.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is set and broadcast first; an optional save then moves the
                        // status on to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        sendBroadcastPlaylistExpanded(expandedPlaylist);
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filenameToSave);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist exists, so there is nothing to expand and no playlist id
                    // to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // SAVING is set even when savePlaylist rejects its inputs, in which case it
                // becomes ERROR_SAVING there.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, which lets a cancel reach a load or
     * expand already running on the worker thread. The cancel intent is still handed to super and
     * later reaches onHandleIntent, which does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;

        if (intent != null) {
            action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the system to stop the service; onDestroy then runs its own cancellation
                // checks.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //-------- Private utility methods ----------

    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        // Returns the stored playlist only when the load ends neither cancelled nor failed and its
        // age is within the limit; every other outcome returns null.
        Playlist playlist = null;
        // Kept in the field so a cancel on the main thread can reach it while load blocks this
        // thread.
        fileStore = new PlaylistStorage();
        if (fileStore != null) {
            try {
                // The clock is read before loading, so time spent reading the file is not added to
                // the age.
                long currentTimeMilliseconds = System.currentTimeMillis();
                fileStore.load(this, filename);
                // open() can return normally in a cancelled or failed state. In that case null
                // is returned, and a failed state is recorded as ERROR_LOADING.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long ageMilliseconds = currentTimeMilliseconds - fileStore.timestamp;
                    // With the one-day default, a timestamp 2 hours old gives an age of 7,200,000
                    // ms and FRESH; one 30 hours old gives 108,000,000 ms and STALE; a future
                    // timestamp gives a negative age and STALE, unless the limit is zero or less.
                    if (maxAgeMilliseconds <= 0L || (ageMilliseconds >= 0L && ageMilliseconds <= maxAgeMilliseconds)) {
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename skips the write and still reports ERROR_SAVING,
     * with the filename extra only when it is non-null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean saved = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field; while status is SAVING onDestroy leaves it running, but a cancel
            // intent still flags it.
            fileStore = new PlaylistStorage(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, filename);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (saved) {
            setStatus(PlaylistStatus.SAVED);
            sendBroadcastPlaylistSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field first, then writes the name with commit, which writes synchronously, so
     * readStatus in another component sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(
                SHARED_PREFERENCES_NAME_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Takes its status extra from the field, so callers must call setStatus first; filename and
     * playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Replaces the current playlist before sending, so receivers calling getCurrentPlaylist see
     * the loaded one.
     */
    private void sendBroadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_RESULT_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set the current playlist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
    }

    /**
     * The status parameter hides the field of the same name; the load branch passes the field.
     */
    private void sendBroadcastPlaylistNotLoaded(PlaylistStatus status, String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_RESULT_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * Replaces the current playlist with the expanded one before sending, so a later expand or
     * save starts from it.
     */
    private void sendBroadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_RESULT_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set the current playlist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }

    private void sendBroadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_RESULT_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }
}
