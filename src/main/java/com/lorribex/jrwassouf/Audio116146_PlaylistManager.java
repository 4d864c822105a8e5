/*
 * Runs an IntentService that reads a playlist from a file, adds tracks from string-array resources
 * to the playlist held in memory, and writes it back, announcing each result with a broadcast.
 * LOAD, EXPAND and SAVE intents are handled one after another on the worker thread in
 * onHandleIntent. CANCEL takes effect immediately in onStartCommand on the main thread, which
 * flags the active storage or expander object and stops the service. The working playlist is a
 * static field read and written by every instance and by getPlaylist and setPlaylist. setStatus
 * keeps each status both in a field and in SharedPreferences, so loadStatus and its helpers let
 * other components check progress without reaching the service.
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

public class Audio116146_PlaylistManager extends IntentService {
    /**
     * broadcastError and the not-loaded broadcast copy this value, so the specific status must be
     * set before either is sent; volatile because onDestroy reads it on the main thread while the
     * worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static and shared across instances; EXPAND and SAVE read it as input, while LOAD and EXPAND
     * overwrite it just before announcing success.
     */
    private static Playlist currentPlaylist = null;
    /**
     * A new object for every load or save; the main thread sets its state from onStartCommand or
     * onDestroy to halt the storage work underway.
     */
    private volatile PlaylistStorage fileStore = null;
    /**
     * A fresh expander per EXPAND that stays in place afterwards, so later LOAD requests on this
     * instance still check its cancel flag.
     */
    private volatile PlaylistExpander expander = null;
    /**
     * Raised by CANCEL and never lowered by this class, so every LOAD or EXPAND this instance
     * handles afterwards ends as cancelled.
     */
    private volatile boolean cancelled = false;

    /*
     * getPlaylist(): Static method to get the current Playlist instance from PlaylistManager.
     */
    static Playlist getPlaylist() {
        // Returns the static field as is; null until setPlaylist is called or a LOAD or EXPAND
        // succeeds.
        return currentPlaylist;
    }

    /**
     * Returns UNKNOWN when setStatus has never stored a STATUS key; otherwise the stored name is
     * turned back into a constant, and valueOf throws IllegalArgumentException for a name with no
     * matching constant.
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus loadStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences statusStore = context.getSharedPreferences(
                "com.lorribex.jrwassouf.Audio116146.PlaylistManager", Context.MODE_PRIVATE);
        if (statusStore != null) {
            if (statusStore.contains("STATUS")) {
                loadStatus = PlaylistStatus.valueOf(statusStore.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return loadStatus;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (loadStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // Each helper does one fresh read of the preferences; EXPANDING counts here as well as in
        // isSavingOrExpanding.
        PlaylistStatus loadStatus = loadStatus(context);
        return ((loadStatus == PlaylistStatus.LOADING) || (loadStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus loadStatus = loadStatus(context);
        return ((loadStatus == PlaylistStatus.SAVING) || (loadStatus == PlaylistStatus.EXPANDING));
    }

    /**
     * Sets the playlist that the next EXPAND or SAVE request will use.
     */
    static void setPlaylist(Playlist mPlaylist) {
        currentPlaylist = mPlaylist;
    }

    /**
     * Writes the field and then the preference; commit() is synchronous, so the stored status is
     * current before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences statusStore = getSharedPreferences(
                "com.lorribex.jrwassouf.Audio116146.PlaylistManager", Context.MODE_PRIVATE);
        if (statusStore != null) {
            SharedPreferences.Editor editor = statusStore.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /*
     * Loads the playlist stored in the given file. Returns null if loading was cancelled or failed,
     * the file was not found or could not be read, or the stored copy is older than maxAge.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist loadedPlaylist;

        loadedPlaylist = null;

        // Published in the volatile field before loading begins, so a CANCEL during the load has
        // an object to flag.
        fileStore = new PlaylistStorage();
        if (fileStore != null) {
            try {
                // Taking the time before reading keeps the load's own duration out of the age.
                long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                // On cancel the status is left as the caller set it, normally LOADING. A failure
                // sets ERROR_LOADING.
                if (fileStore.isCancelled() || fileStore.isFailed()) {
                    loadedPlaylist = null;
                    // cancelled or failed
                    if (fileStore.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Example: now 20000, timestamp 18000, maxAge 5000 gives age 2000, within
                    // range, so the playlist is returned as FRESH; at timestamp 14000 the age is
                    // 6000 and the result is STALE. maxAge of 0 or less skips the test.
                    long age = now - fileStore.timestamp;
                    // A timestamp later than now yields a negative age, which also counts as
                    // stale.
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                        loadedPlaylist = null;
                        // file too old
                    } else {
                        loadedPlaylist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnf) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Cleared only once save returns without throwing, so a null playlist, a null or empty
        // filename, or an IOException all lead to ERROR_SAVING and an ERROR broadcast.
        boolean error = true;

        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Wraps the playlist being written and is published in fileStore; onDestroy does not
            // flag it while status is SAVING.
            fileStore = new PlaylistStorage(playlist);
            if (fileStore != null) {
                try {
                    fileStore.save(this, filename);
                    error = false;
                    // Committed before broadcasting, so a receiver calling loadStatus already sees
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException io) {
                    io.printStackTrace();
                }
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // With a null filename the ERROR broadcast omits the FILENAME extra.
            broadcastError(filename, null);
        }
    }

    /**
     * Copies the current status name into the ERROR broadcast, so callers set the specific error
     * or cancel status beforehand; filename and playlist ID are attached only when non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(broadcastIntent);
    }

    // constructor, calls super constructor with the name of the worker thread
    public Audio116146_PlaylistManager() {
        super("Audio116146_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * A CANCEL request is handled here, before it is queued: it flags the running work as cancelled
     * and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread for each arriving intent, whereas onHandleIntent waits until
        // earlier intents finish, so only here can a CANCEL reach work in progress.
        if (intent != null) {
            if ("com.lorribex.jrwassouf.Audio116146.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;

                // Flags the storage object's current load or save as cancelled; the LOAD handler
                // then reports CANCELLED_LOADING.
                if (fileStore != null) {
                    fileStore.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // Without a start ID, stopSelf() stops the service even when intents are still
                // queued, which leads to onDestroy.
                stopSelf();
            }
        }

        // CANCEL is still handed on and queued, and onHandleIntent takes no action on it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save whose status is SAVING is allowed to complete; any other load or save is flagged
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null) {
                if (fileStore.isLoading() || fileStore.isSaving()) {
                    fileStore.state = CancelState.CANCELLED;
                }
            }
        }

        // An expansion still running or pending is cancelled before teardown.
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    // Handles LOAD, EXPAND and SAVE requests on the worker thread.
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            String filename, playlistID;

            if ("com.lorribex.jrwassouf.Audio116146.PlaylistManager.action.LOAD".equals(action)) {
                // Stored first so that isLoadingOrExpanding answers true throughout the load.
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
                // Used when the extra is absent; passing 0 or a negative value disables
                // loadPlaylist's age check.
                long maxAge = intent.getLongExtra("com.lorribex.jrwassouf.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // These cancel tests come before the success test so a playlist loaded before
                    // the cancel is never published; order is the instance flag, the storage
                    // object, then any expander left from an earlier EXPAND.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if ((fileStore != null) && (fileStore.isCancelled() == true)) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if ((expander != null) && (expander.isCancelled() == true)) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set ahead of the broadcast, so a receiver calling getPlaylist
                            // obtains the loaded playlist.
                            currentPlaylist = playlist;

                            broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // This branch is reached for a stale, missing or unreadable file, or a
                        // storage failure. The STATUS extra tells which: STALE, NOT_FOUND, or
                        // ERROR_LOADING for an unreadable file or a failure.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Reached with a null or empty filename; a null name leaves the FILENAME extra
                    // out of the ERROR broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.lorribex.jrwassouf.Audio116146.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                int filesResId, titlesResId, descriptionsResId, trackTypesResId;
                // One read into a local keeps the request on a single reference; when it is null
                // the request fails immediately with ERROR_EXPANDING and no IDs.
                Playlist playlist = currentPlaylist;

                if (playlist != null) {
                    playlistID = playlist.getId();

                    // Missing extras give 0; each of the four must be a string-array resource ID
                    // or getStringArray fails below.
                    filesResId = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = intent.getIntExtra("com.lorribex.jrwassouf.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
                    // Only an empty filename forces this false; with a null filename the flag is
                    // still read, and if set savePlaylist reports ERROR_SAVING for the missing
                    // name.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.lorribex.jrwassouf.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    Playlist expandedPlaylist;

                    // A prior cancel is reported here and expandedPlaylist stays null; execution
                    // then continues to the outcome checks below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        expandedPlaylist = null;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before the build, so a CANCEL arriving meanwhile
                            // can cancel it.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                // expand the playlist
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // The builder receives the snapshot's tracks, playlist mode and
                                // repeat mode, then the four resource arrays; build() yields the
                                // expanded playlist.
                                expandedPlaylist = expander
                                        .withTracks(playlist.getTracks())
                                        .setPlaylistMode(playlist.getPlaylistMode())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }

                    // Tested first because the cancel branch above does not return: otherwise the
                    // null result would fall into the else branch, replace CANCELLED_EXPANDING
                    // with ERROR_EXPANDING and send a second ERROR broadcast.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // the cancel before expansion has already been reported
                    } else if ((expander != null) && (expander.isCancelled() == true)) {
                        // A cancel during the build overrides any result, so nothing is published
                        // or saved.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.lorribex.jrwassouf.Audio116146.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Updated before broadcasting so receivers calling getPlaylist get the
                            // expanded playlist.
                            currentPlaylist = expandedPlaylist;

                            broadcastIntent.putExtra("com.lorribex.jrwassouf.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Runs after the EXPANDED broadcast; the status then moves on to SAVING,
                        // then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.lorribex.jrwassouf.Audio116146.PlaylistManager.action.SAVE".equals(action)) {
                // Stored before savePlaylist validates anything; with no current playlist it ends
                // as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                filename = intent.getStringExtra("com.lorribex.jrwassouf.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.lorribex.jrwassouf.Audio116146.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    } // end onHandleIntent() method

}// end Audio116146_PlaylistManager class
